/*
 * Host helpers shared by the Robolectric tests and the start run. start() comes first in each
 * test, and waitFor is how the main looper and real background threads are allowed to progress.
 * The other helpers read or draw view trees, or give Robolectric the camera, permission and
 * surfaces that the capture screen needs.
 */
package com.leo.palmistry.ai

import android.Manifest
import android.app.Activity
import android.graphics.PixelFormat
import android.hardware.Camera
import android.media.CamcorderProfile
import android.view.SurfaceView
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.anjlab.android.iab.v3.BillingProcessor
import com.leo.adsnet.AdsSettings
import com.privetro.lichvannien.view.ui.premium.UpPremiumActivity
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import stubs.camera.ShadowCameraDevice
import stubs.backend.BackendServer

/**
 * The host's part that Android would do and Robolectric doesn't, shared by the tests and the
 * start: the backend stand-in on loopback (the app pointed at it), the manifest's providers, and
 * waiting for the app's background work to come back to the main thread.
 */
object AppHost {
    /**
     * The server starts on first access only. Later accesses, in any test of the same process,
     * reuse that server and the base URL property set at that time.
     */
    val backend: BackendServer by lazy {
        BackendServer.start().also { System.setProperty("palmistry.api.base_url", it.baseUrl) }
    }

    val app: LichVanNienApp get() = RuntimeEnvironment.getApplication() as LichVanNienApp

    /**
     * Makes the user Pro the only way there is: the Pro screen's purchase, completed by the test's
     * own call on the billing stand-in.
     */
    fun purchasePro() {
        val premium = Robolectric.buildActivity(UpPremiumActivity::class.java).setup().get()
        // The purchase is completed only once AdsSettings has a context. The newest live processor
        // is taken as the one the Pro screen created.
        waitFor("billing") { AdsSettings.instance.context != null }
        BillingProcessor.liveProcessors().last().completePurchaseInTest("com.leo.palmistry.ai.pro")
        // check throws IllegalStateException when the screen did not finish or the purchase flag
        // is not set.
        check(premium.isFinishing && AdsSettings.instance.isProductPurchased)
    }

    fun start() {
        // Android's VM names itself so; Retrofit and OkHttp read it to pick the Android platform,
        // which calls back on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        backend
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.leo.palmistry.ai.com.squareup.picasso")
    }

    /** Runs the main looper until condition holds; fails after the timeout. */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        // The deadline is in wall-clock time: 20 seconds by default, however far the looper clock
        // runs ahead in the meantime.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // The clock moves on too, so that the app's delayed work (a poll, say) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The condition is checked only after a looper step, so even a condition that is
            // already true costs one 100 ms advance of the clock.
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            // The short real sleep lets threads off the main looper, such as network calls, post
            // their results.
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews (buttons included) under view. */
    fun visibleTexts(view: View): List<String> = when {
        // A hidden group hides its whole subtree. The result is in depth-first child order and
        // skips blank texts.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Draws view into target/screens/<name>.png and returns the bitmap. */
    fun screenshot(view: View, name: String): Bitmap {
        // The view must be laid out, because Bitmap.createBitmap throws for a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val dir = File(System.getProperty("start.screens", "target/screens")).apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)

    /**
     * The device's camera: one back camera with its video profiles, the permission granted, and
     * photo as what it takes (stubs/host/stubs/camera).
     */
    fun installCamera(photo: File) {
        // ShadowCameraDevice.PHOTO names the system property that carries the photo path to the
        // camera stub.
        System.setProperty(ShadowCameraDevice.PHOTO, photo.absolutePath)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        for (quality in listOf(CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW)) {
            ShadowCamcorderProfile.addProfile(0, quality,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 2_000_000, 30, 1280, 720, 3, 96000, 44100, 1))
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Robolectric makes no surfaces: tells every SurfaceView under view that its surface is there. */
    fun createSurfaces(view: View) {
        if (view is SurfaceView) {
            val holder = shadowOf(view).fakeSurfaceHolder
            // The callbacks are copied first, so a callback that adds or removes callbacks does
            // not disturb the loop.
            holder.callbacks.toList().forEach {
                it.surfaceCreated(holder)
                // A view that is not laid out yet has zero size, so the surface is reported as at
                // least 1 by 1.
                it.surfaceChanged(holder, PixelFormat.RGBA_8888, view.width.coerceAtLeast(1), view.height.coerceAtLeast(1))
            }
        } else if (view is ViewGroup) {
            (0 until view.childCount).forEach { createSurfaces(view.getChildAt(it)) }
        }
    }
}
