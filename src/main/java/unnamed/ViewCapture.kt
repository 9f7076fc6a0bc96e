/*
 * Renders a view into a new ARGB_8888 bitmap. Its background, or white when it has none, is
 * painted first at its own bounds. The view is then drawn over it under a uniform scale.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import kotlin.math.min

fun captureView(view: View, width: Int, height: Int): Bitmap {
    // Equals 1 when width <= height, otherwise height / width. For example, 200 wide by 100 high
    // gives 0.5.
    val scale = min(height, width) / width.toFloat()
    // The bitmap is made 25% larger than the scaled size.
    val padding = 1.25
    val paddedHeight = (height * scale * padding).toInt()
    val bitmap = Bitmap.createBitmap(paddedHeight, (width * scale * padding).toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val background = view.background
    if (background != null) {
        background.draw(canvas)
    } else {
        canvas.drawColor(Color.WHITE)
    }
    // save/restore limits the scale to the view drawing. The background is drawn unscaled.
    canvas.save()
    canvas.scale(scale, scale)
    view.draw(canvas)
    canvas.restore()
    return bitmap
}

/**
 * Both functions would otherwise compile to a static captureView(View, int, int) in the same
 * class, so this JVM name keeps the two signatures apart.
 */
@JvmName("captureViewExtension")
fun View.captureView(width: Int, height: Int): Bitmap = captureView(this, width, height)
