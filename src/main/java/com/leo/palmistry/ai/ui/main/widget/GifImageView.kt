/*
 * Plays a GIF from a raw resource by decoding it into an android.graphics.Movie and drawing the
 * frame that matches the elapsed time. Setting gifResource decodes the movie and requests layout.
 * onMeasure then shrinks the movie to fit the measure specs, and onLayout centres it. Each onDraw
 * picks a frame time and draws it scaled. While the view is visible it invalidates itself, which
 * forms a redraw loop. The screen, view and window visibility callbacks update the shared visible
 * flag, which stops or restarts that loop.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Movie
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private var movie: Movie? = null
    private var startTime: Long = 0
    /**
     * Position inside the movie, in milliseconds, handed to Movie.setTime before drawing.
     */
    private var frameTime: Int = 0
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Uniform factor from onMeasure, at most 1, applied to both axes when drawing.
     */
    private var scale: Float = 0f
    private var scaledWidth: Int = 0
    private var scaledHeight: Int = 0
    @Volatile private var frozen: Boolean = false
    private var visible: Boolean = true

    private fun drawFrame(canvas: Canvas) {
        movie!!.setTime(frameTime)
        with(movie!!) {
            canvas.save()
            canvas.scale(scale, scale)
            // The offsets are in view pixels but the canvas is already scaled, so they are divided
            // by scale. For example, offsetX 40 with scale 0.5 is drawn at 80 movie units, which
            // lands at 40 px.
            draw(canvas, (offsetX / scale), (offsetY / scale))
            canvas.restore()
        }
    }

    private fun useSoftwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Decodes the stream once per assignment and closes it through use. requestLayout makes
     * onMeasure recompute scale and size for the new movie.
     */
    var gifResource: Int = 0
        set(value) {
            field = value
            movie = resources.openRawResource(gifResource).use { Movie.decodeStream(it) }
            requestLayout()
        }

    /**
     * Requires gifResource to have been set first, since movie is dereferenced with !!; the same
     * holds for gifHeight.
     */
    val gifWidth: Int
        get() = movie!!.width()

    val gifHeight: Int
        get() = movie!!.height()

    @SuppressLint("NewApi")
    private fun invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Schedules the next onDraw for the next animation frame, which keeps the playback
                // loop running.
                postInvalidateOnAnimation()
            } else {
                invalidate()
            }
        }
    }

    private fun updateFrameTime() {
        val now = SystemClock.uptimeMillis()
        // Zero marks "not started", so the first drawn frame becomes time 0 of playback.
        if (startTime == 0L) {
            startTime = now
        }
        var duration = movie!!.duration()

        // A zero duration would make the modulo below divide by zero, so a 1000 ms cycle is used
        // instead.
        if (duration == 0) {
            duration = 1000
        }

        // Playback loops. For example, 2500 ms elapsed on a 1000 ms movie gives frameTime 500.
        frameTime = (((now - startTime) % duration).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (movie != null) {
            if (!frozen) {
                updateFrameTime()
                drawFrame(canvas)
                // Only a visible view requests another frame, so the loop stops while hidden and
                // restarts from the visibility callbacks.
                invalidateIfVisible()
            } else {
                drawFrame(canvas)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Centres the scaled movie. For example, a width of 300 with scaledWidth 200 gives offsetX
        // 50.
        offsetX = (width - scaledWidth) / 2.0f
        offsetY = (height - scaledHeight) / 2.0f
        visible = (visibility == View.VISIBLE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (movie != null) {
            val movieWidth = movie!!.width()
            val movieHeight = movie!!.height()
            var horizontalScale: Float = 1f

            // The movie is only ever shrunk, never enlarged. For example, a 400 px wide movie with
            // a 200 px limit gives horizontalScale 2, and with verticalScale 1 the final scale is
            // 0.5, so the view measures 200 px wide.
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                val maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                if (movieWidth > maximumWidth) {
                    horizontalScale = movieWidth.toFloat() / maximumWidth.toFloat()
                }
            }

            var verticalScale: Float = 1f
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                val maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec)
                if (movieHeight > maximumHeight) {
                    verticalScale = movieHeight.toFloat() / maximumHeight.toFloat()
                }
            }

            scale = 1f / max(horizontalScale, verticalScale)
            scaledWidth = (movieWidth * scale).toInt()
            scaledHeight = (movieHeight * scale).toInt()
            setMeasuredDimension(scaledWidth, scaledHeight)
        } else {
            // With no movie decoded, the view falls back to its suggested minimum size.
            setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight)
        }
    }

    @SuppressLint("NewApi")
    public override fun onScreenStateChanged(screenState: Int) {
        super.onScreenStateChanged(screenState)
        visible = (screenState == View.SCREEN_STATE_ON)
        invalidateIfVisible()
    }

    @SuppressLint("NewApi")
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        visible = (visibility == View.VISIBLE)
        invalidateIfVisible()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        visible = (visibility == View.VISIBLE)
        invalidateIfVisible()
    }

    init {
        useSoftwareLayer()
    }

    companion object
}
