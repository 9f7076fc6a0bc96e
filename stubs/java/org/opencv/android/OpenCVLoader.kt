// Stand-in for OpenCV's Android-only loader and bitmap helpers, handing on to org.openpnp:opencv
// (its Java API and natives for Linux x86_64 and ARMv8).
package org.opencv.android

import android.graphics.Bitmap
import java.nio.ByteBuffer
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object OpenCVLoader {
    /** Loads the natives; false when they can't be loaded. */
    @JvmStatic
    fun initDebug(): Boolean = try {
        nu.pattern.OpenCV.loadLocally()
        true
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    }
}

/**
 * Copies an ARGB_8888 bitmap's pixel memory (RGBA bytes, as stored) to a CV_8UC4 Mat and back, as
 * OpenCV's Android helpers do.
 */
object Utils {
    @JvmStatic
    fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
        // Only ARGB_8888 pixels come out right here; OpenCV's own helper also converts RGB_565
        // bitmaps.
        val bytes = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(bytes)
        mat.create(bitmap.height, bitmap.width, CvType.CV_8UC4)
        mat.put(0, 0, bytes.array())
    }

    /** mat is CV_8UC4 (RGBA), CV_8UC3 (RGB) or CV_8UC1 (grey), the bitmap's size. */
    @JvmStatic
    fun matToBitmap(mat: Mat, bitmap: Bitmap) {
        val rgba = Mat()
        when (mat.channels()) {
            4 -> mat.copyTo(rgba)
            3 -> Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA)
            else -> Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA)
        }
        val bytes = ByteArray((rgba.total() * 4).toInt())
        rgba.get(0, 0, bytes)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
    }
}
