/*
 * Decodes an image Uri at reduced size and rotates it upright according to its EXIF orientation.
 * loadBitmap opens the content three times: once to read the bounds, once to decode with the
 * sample size from calculateInSampleSize, and once inside correctOrientation to read the EXIF
 * data. rotateBitmap recycles its input, so only the bitmap that comes back may be used
 * afterwards. getBitmapFromUri is a plain full-size decode with neither sampling nor rotation.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import java.io.IOException

private fun rotateBitmap(src: Bitmap, degree: Int): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    // Passing true filters the pixels during rotation. Width and height swap for 90 and 270, so a
    // 400x300 bitmap becomes 300x400.
    val bmp = Bitmap.createBitmap(
        src, 0, 0,
        src.width, src.height, matrix, true
    )
    // The source is recycled, so the bitmap passed in must not be used after rotation.
    src.recycle()
    return bmp
}

@Throws(IOException::class)
fun loadBitmap(context: Context, selectedImage: Uri): Bitmap? {
    val inputStream = context.contentResolver.openInputStream(selectedImage)

    // Decode image size only
    var options = BitmapFactory.Options()
    // This pass reads only the dimensions and allocates no pixels. It consumes the stream, so a
    // new stream is opened for the real decode.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeStream(inputStream, null, options)
    inputStream!!.close()

    // Example: for 4000x3000, the ratios round to 4 and 3, so 3 is used. 12,000,000 / 9 is about
    // 1.33M pixels, which is under the 2,097,152 cap.
    options.inSampleSize = calculateInSampleSize(options, 1024, 1024)
    // This must be reset, or the second decode would also read only the bounds and return no
    // bitmap.
    options.inJustDecodeBounds = false

    // Decode the bitmap with inSampleSize set
    val bitmap = context.contentResolver.openInputStream(selectedImage)?.use { BitmapFactory.decodeStream(it, null, options) }!!

    // The orientation is read from a new stream after decoding, because both earlier streams are
    // consumed and closed.
    return correctOrientation(context, bitmap, selectedImage)
}

@Throws(IOException::class)
private fun correctOrientation(context: Context, bitmap: Bitmap, selectedImage: Uri): Bitmap {
    val input = context.contentResolver.openInputStream(selectedImage)
    // Above API 23 the EXIF data is read from the stream. Older versions use the Uri path.
    val ei = if (Build.VERSION.SDK_INT > 23)
        // The InputStream constructor exists from API 24, which is the first level above 23.
        ExifInterface(input!!)
    else
        ExifInterface(selectedImage.path!!)
    // The stream is closed once the EXIF data has been read, and the bitmap was decoded before
    // this point.
    input?.close()

    // When the tag is missing the default is NORMAL, which leaves the bitmap unchanged.
    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    var rotatedBitmap: Bitmap? = null
    when (orientation) {
        // Only these three cases allocate a new bitmap and recycle the decoded one.
        ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = rotateBitmap(bitmap, 90)

        ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = rotateBitmap(bitmap, 180)

        ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = rotateBitmap(bitmap, 270)

        // Flipped and transposed orientations are returned without rotation.
        ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap = bitmap
        else -> rotatedBitmap = bitmap
    }

    // The result is never null here, because every branch of the when assigns it.
    return rotatedBitmap
}

private fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
): Int {
    // Raw height and width of image
    val height = options.outHeight
    val width = options.outWidth
    // A value of 1 means full size, and it stays 1 when neither side exceeds 1024.
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

        // Calculate ratios of height and width to requested height and width
        val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
        // Math.round rounds to the nearest whole number, so 1500/1024 (about 1.46) gives 1 and
        // 1600/1024 (about 1.56) gives 2. The smaller ratio is then used.
        val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

        // Choose the smallest ratio as inSampleSize value
        inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio

        // With a strange aspect ratio (e.g. a panorama) the total pixels
        // might still be too large, so keep increasing inSampleSize
        val totalPixels = width.toFloat() * height.toFloat()

        // Anything more than 2x the requested pixels we'll sample down further
        val totalReqPixelsCap = reqWidth * reqHeight * 2.0f

        // The loop keeps growing the sample size until the sampled pixel count is within twice the
        // requested area.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            // For a 1500x1500 image both ratios round to 1, but 2,250,000 pixels exceeds the
            // 2,097,152 cap. The sample size rises to 2, which gives 562,500 pixels.
            inSampleSize++
        }
    }
    return inSampleSize
}

/**
 * Returns null when the provider gives no stream or when the data cannot be decoded.
 */
@Throws(IOException::class)
fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? =
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
