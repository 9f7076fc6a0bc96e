package com.leo.palmistry.ai

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The host's part that Android would do and Robolectric doesn't, shared by the tests and the
 * start: the backend stand-in on loopback (the app pointed at it), the manifest's providers, and
 * waiting for the app's background work to come back to the main thread.
 */
object AppHost {
    val backend: BackendServer by lazy {
        BackendServer.start().also { System.setProperty("palmistry.api.base_url", it.baseUrl) }
    }

    /** Held so that its level stays: okhttp logs every request body through it. */
    private val httpLog = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient")

    fun start() {
        backend
        httpLog.level = java.util.logging.Level.WARNING
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.leo.palmistry.ai.com.squareup.picasso")
    }

    /** Runs the main looper until condition holds; fails after the timeout. */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews (buttons included) under view. */
    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws view into target/screens/<name>.png and returns the bitmap. */
    fun screenshot(view: View, name: String): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val dir = File(System.getProperty("start.screens", "target/screens")).apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)
}
