/*
 * Each screen is built from the intent that the previous screen started. A step that starts
 * nothing leaves nextStartedActivity null, and open then throws. After each screen is reached, its
 * texts are printed and its picture is written.
 */
package com.leo.palmistry.ai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.leo.palmistry.ai.ui.main.SplashActivity
import com.otaliastudios.cameraview.CameraView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.camera.ShadowCameraDevice
import unnamed.SharedPrefs

/**
 * The start (README): runs the app from its launcher as Android would, with the backend stand-in
 * on loopback, and shows the screen it reaches: its visible texts and target/screens/home.png.
 * Given -Dcamera.photo=<a JPEG>, it goes on as a user would: capture, that photo taken by the
 * camera, the scan, and the reading (reading.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCameraDevice::class])
class AppStart {
    private fun <T : Activity> open(intent: Intent): T {
        // The caller chooses the type argument and nothing here checks it, so a mismatch shows
        // only where the result is used as T.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun show(activity: Activity, name: String, view: View = activity.window.decorView) {
        println("Screen reached: ${activity.javaClass.simpleName}")
        AppHost.visibleTexts(view).forEach { println("  $it") }
        AppHost.screenshot(view, name)
        println("Wrote target/screens/$name.png")
    }

    @Test
    fun start() {
        AppHost.start()
        val app = AppHost.app
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        println("Launcher started ${splash.javaClass.simpleName}; waiting 5 s")
        // Five seconds of looper time, not real time, let the splash's wait run out so that it
        // starts Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val home = open<Activity>(shadowOf(splash).nextStartedActivity)
        // Home is shown only after the anonymous token has been stored.
        AppHost.waitFor("the anonymous token") { SharedPrefs.getDefaultPrefs(app).contains("ano_token") }
        show(home, "home")

        // Without the property the run ends after Home.
        val photo = System.getProperty(ShadowCameraDevice.PHOTO) ?: return
        AppHost.installCamera(File(photo))
        home.findViewById<View>(R.id.btn_capture).performClick()
        AppHost.waitFor("the capture screen") { shadowOf(home).peekNextStartedActivity() != null }
        val capture = open<Activity>(shadowOf(home).nextStartedActivity)
        // The camera wait below relies on these surfaces, which Robolectric never creates.
        AppHost.createSurfaces(capture.window.decorView)
        AppHost.waitFor("the camera") { capture.findViewById<CameraView>(R.id.camera).isOpened }
        show(capture, "capture")
        capture.findViewById<View>(R.id.btn_capture).performClick()
        AppHost.waitFor("the picture") { shadowOf(capture).peekNextStartedActivity() != null }
        val scan = open<Activity>(shadowOf(capture).nextStartedActivity)
        AppHost.waitFor("the reading") { scan.findViewById<View>(R.id.ll_fragment).visibility == View.VISIBLE }
        // Only the first child of the result container is listed and drawn.
        show(scan, "reading", (scan.findViewById<ViewGroup>(R.id.fragment_result)).getChildAt(0))
    }
}
