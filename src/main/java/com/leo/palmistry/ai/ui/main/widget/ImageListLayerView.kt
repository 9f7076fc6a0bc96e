/*
 * Shows a picture decoded from a file path, with toggleable overlays of drawn contours and
 * numbered markers stacked over it. showImageFromPath fills the background image view. setContours
 * empties the overlay frame and calls addContourView once per non-empty contour set. Each of those
 * calls draws with OpenCV into a transparent canvas and adds the result as a full-size ImageView.
 * The overlay views are kept in creation order, and toggleContour shows or hides one by that
 * position.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.leo.palmistry.ai.R
import java.io.File
import java.io.IOException
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import unnamed.loadBitmap
import unnamed.toPointLists
import unnamed.toPoints

class ImageListLayerView : FrameLayout {
    /**
     * Overlay views made by setContours, in the order they were added. toggleContour indexes into
     * this list, not into the input contours.
     */
    private val contours: MutableList<View> = ArrayList()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        initView()
    }

    /**
     * All three constructors inflate the layout here, so img_bg and fr_contours are looked up from
     * these children.
     */
    private fun initView() {
        inflate(context, R.layout.view_image_list_layer, this)
    }

    @Throws(IOException::class)
    fun showImageFromPath(path: String?) {
        // A null path, or one that yields no bitmap, leaves the current background unchanged.
        if (null == path) return
        val imgBg = findViewById<ImageView>(R.id.img_bg)
        val mat = Mat()
        val matRgb = Mat()
        val uri = Uri.fromFile(File(path))
        val bitmap = loadBitmap(context, uri)
        if (null != bitmap) {
            val bitmapG = Bitmap.createBitmap(
                    bitmap.width,
                    bitmap.height,
                    Bitmap.Config.ARGB_8888
            )
            Utils.bitmapToMat(bitmap, mat)
            // bitmapToMat gives a 4-channel RGBA mat, and this turns it into a 3-channel RGB mat
            // with the channels in the same order.
            Imgproc.cvtColor(mat, matRgb, Imgproc.COLOR_RGBA2RGB)

            // matToBitmap accepts the 3-channel mat and writes it into the ARGB_8888 bitmap with
            // alpha set opaque, so no transparency from the source shows.
            Utils.matToBitmap(matRgb, bitmapG)
            imgBg.setImageBitmap(bitmapG)
        }
        mat.release()
        matRgb.release()
    }

    fun addContourView(contour: List<List<List<Int>>>?, detectOrig: Point? = null,
                       detectLabel: String? = null, detectDraw: Boolean = false,
                       color: Scalar? = Scalar(0.0, 255.0, 0.0, 255.0),
                       txtColor: Scalar? = Scalar(255.0, 255.0, 255.0, 255.0),
                       thickness: Int = 2, fill: Boolean = false, cropFirst: Boolean = false): View {
        // The overlay canvas is a fixed 512x512 and starts fully transparent. Contour points are
        // in this space, and FIT_XY stretches it to the view's size. The overlay is RGBA, so the
        // colours carry an opaque alpha; with alpha 0 nothing drawn would show.
        val bitmapContour = Bitmap.createBitmap(
                512,
                512,
                Bitmap.Config.ARGB_8888
        )
        val matContour = Mat()
        Utils.bitmapToMat(bitmapContour, matContour)
        val contourPoints = toPointLists(contour)
        // A contour index of -1 draws every contour in the list. With an empty hierarchy Mat the
        // maxLevel of 2 has no effect, and Point() adds no offset.
        Imgproc.drawContours(
                matContour,
                contourPoints,
                -1,
                color, thickness,
                Imgproc.LINE_8,
                Mat(),
                2,
                Point()
        )
        if (fill) {
            Imgproc.fillPoly(matContour, contourPoints, color)
        }
        // The marker and label appear only when both an origin and a label are given. A label
        // without an origin draws nothing.
        if (null != detectOrig && null != detectLabel) {
            // putText puts the text's bottom-left corner at its origin, so shifting left 8 and
            // down 5 roughly centres a short label such as "3" on the marker circle.
            val textOrig = Point(detectOrig.x - 8, detectOrig.y + 5)
            if (detectDraw) {
                // The marker circle is always opaque green, whatever color was passed.
                Imgproc.circle(
                        matContour, detectOrig, 16,
                        Scalar(0.0, 255.0, 0.0, 255.0), Imgproc.FILLED
                )
            }
            Imgproc.putText(
                    matContour,
                    detectLabel,
                    textOrig,
                    Imgproc.FONT_HERSHEY_DUPLEX,
                    0.8, txtColor, 1
            )
        }
        val bitmapC = Bitmap.createBitmap(
                bitmapContour.width,
                bitmapContour.height,
                Bitmap.Config.ARGB_8888
        )
        Utils.matToBitmap(matContour, bitmapC)
        matContour.release()
        val imgContour = ImageView(context)
        imgContour.setImageBitmap(bitmapC)
        imgContour.scaleType = ImageView.ScaleType.FIT_XY
        val lParamsContour =
                LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        val frContours = findViewById<FrameLayout>(R.id.fr_contours)
        frContours.addView(imgContour, lParamsContour)
        return imgContour
    }

    fun setContours(
            contours: List<List<List<List<Int>>>>?,
            detectOrigs: List<List<Int>>? = null,
            detectLabels: List<String>? = null,
            detectDraw: Boolean = true,
            color: List<Scalar>? = null,
            thickness: Int = 2,
            fill: Boolean = false,
            onlyShowNumber: Boolean = true,
            cropFirst: Boolean = false
    ) {
        // A null or empty list returns before anything is cleared, so overlays from an earlier
        // call stay on screen and stay toggleable.
        if (null == contours || contours.isEmpty()) return
        val origs = toPoints(detectOrigs)
        this.contours.clear()
        val frContours = findViewById<FrameLayout>(R.id.fr_contours)
        frContours.removeAllViews()
        var cIndex = 0
        for (c in contours) {
            if (null != c) {
                try {
                    if (c.size > 0) {
                        // Origins, labels and colors are read by cIndex. An index past the end of
                        // any of them throws, and that contour is skipped.
                        val orig = origs?.get(cIndex)
                        val label = if (null != detectLabels) detectLabels[cIndex]
                        else null
                        // Example: contours [A, empty, B] with labels ["1", "2", "3"] gives A
                        // labelled "1" and B labelled "3". Labels follow the input position, while
                        // the two views land in contours at positions 0 and 1.
                        val cView = addContourView(
                                c, orig, label, detectDraw,
                                color = color?.get(cIndex) ?: Scalar(0.0, 255.0, 0.0, 255.0),
                                thickness = thickness, fill = fill
                        )
                        this.contours.add(cView)
                    }
                } catch (e: Exception) {
                    // Any exception, including an out-of-range index, is only printed, and the
                    // loop goes on with the next set.
                    e.printStackTrace()
                }
            }
            // Null, empty or failed sets still advance cIndex but add no view, so later toggle
            // indices are lower than input indices.
            cIndex++
        }
    }

    /**
     * Indices at or past the end of the list are ignored. A view that is not VISIBLE, whether GONE
     * or INVISIBLE, becomes VISIBLE, and a visible one becomes GONE.
     */
    fun toggleContour(index: Int) {
        if (contours.size > index) {
            val contourView = contours[index]
            if (contourView.visibility == View.VISIBLE)
                contourView.visibility = View.GONE
            else contourView.visibility = View.VISIBLE
        }
    }
}
