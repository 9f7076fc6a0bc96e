/*
 * Centers a bitmap on a white canvas of the given size, padding it when it is smaller and cropping
 * it when it is larger. The extension form passes its receiver to the same function.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

fun pad(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    // The result is always ARGB_8888, whatever the source's config, and drawing onto the canvas
    // leaves the source bitmap unchanged.
    val paddedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(paddedBitmap)
    val paint = Paint()
    // Centers the source: a 60-wide bitmap in a 100-wide result gets left = 20. A larger source
    // gets a negative offset and is cropped evenly.
    val left = (width - bitmap.width) / 2
    // Integer division drops the remainder when the difference is odd, so a 61-tall source in a
    // 100-tall result gets top = 19.
    val top = (height - bitmap.height) / 2

    val whiteBackgroundPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    // Fill first so the padding is white rather than transparent.
    canvas.drawPaint(whiteBackgroundPaint)
    canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), paint)
    return paddedBitmap
}

/**
 * The JvmName is needed because both functions would otherwise compile to the same static
 * pad(Bitmap, int, int) in one file class.
 */
@JvmName("padExtension")
fun Bitmap.pad(width: Int, height: Int): Bitmap = pad(this, width, height)
