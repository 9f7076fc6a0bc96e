/*
 * Decodes an image file and inserts it into the device's image gallery, or opens the system
 * chooser to share an image URI. Each extension form passes its receiver string to the matching
 * plain function.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import java.io.File

fun saveToGallery(path: String, ctx: Context) {
    // path is a file path, and the decoded bitmap is inserted with a fixed title and an empty
    // description.
    val bitmap = ctx.contentResolver.openInputStream(Uri.fromFile(File(path)))?.use { BitmapFactory.decodeStream(it) }
    // If the file cannot be decoded, bitmap is null and is passed on to insertImage unchanged.
    MediaStore.Images.Media.insertImage(ctx.contentResolver, bitmap, "palmistry Master", "")
}

fun shareImage(path: String, ctx: Context) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/*"

    // The string is parsed as a URI as-is, so it must already be a URI rather than a plain file
    // path.
    val imageUri: Uri = Uri.parse(path)

    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)

    // createChooser shows the app picker every time, even when the user has set a default app.
    ctx.startActivity(Intent.createChooser(shareIntent, "Share Image"))
}

/**
 * Both forms would compile to saveToGallery(String, Context), so the extension needs a different
 * JVM name.
 */
@JvmName("saveToGalleryExtension")
fun String.saveToGallery(ctx: Context) = saveToGallery(this, ctx)

@JvmName("shareImageExtension")
fun String.shareImage(ctx: Context) = shareImage(this, ctx)
