package com.leo.palmistry.ai

import android.os.Looper
import com.leo.palmistry.ai.ui.main.SplashActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): runs the app from its launcher as Android would, with the backend stand-in
 * on loopback, and shows the screen it reaches: its visible texts, and target/screens/home.png.
 * Not part of the test run; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHost.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        println("Launcher started ${splash.javaClass.simpleName}; waiting 5 s")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next)
            .setup().get()
        AppHost.waitFor("the anonymous token") { app.getSharedPreferences("${app.packageName}_preferences", 0).contains("ano_token") }
        println("Screen reached: ${home.javaClass.simpleName}")
        AppHost.visibleTexts(home.window.decorView).forEach { println("  $it") }
        AppHost.screenshot(home, "home")
        println("Wrote target/screens/home.png")
    }
}
