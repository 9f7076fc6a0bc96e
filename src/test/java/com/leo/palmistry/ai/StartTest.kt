/*
 * Robolectric tests of the app's start and its first backend exchanges. They cover the splash
 * handing over to Home, the open counters and title, the anonymous token being fetched, stored and
 * renewed, and the once-a-day config fetch. Each test starts with fresh preferences. launch() and
 * settle() drive the main looper, and the shared backend's token switch is restored after use so
 * later tests find it working.
 */
package com.leo.palmistry.ai

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.leo.palmistry.ai.ui.main.SplashActivity
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import com.privetro.lichvannien.model.ApiRepository
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication() as LichVanNienApp
    private val prefs get() = SharedPrefs.getDefaultPrefs(app)

    @Before
    fun setUp() = AppHost.start()

    private fun launch(): HomeActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Five seconds of looper time run out the splash's wait, and only after that has it
        // started Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals(true, splash.isFinishing)
        // Home is built from the very intent the splash started.
        return Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
    }

    @Test
    fun launcherOpensSplashThenHome() {
        val home = launch()
        // One launch counts as one open in a fresh preference store.
        assertEquals(1, prefs.getInt("open_count", 0))
        assertNotEquals(0L, prefs.getLong("last_open", 0))
        assertEquals("Palmistry AI", home.findViewById<TextView>(R.id.lb_app).text.toString())
        // assertEquals compares the typeface objects, so the title must use the app's own
        // instance.
        assertEquals(app.boldTypeface, home.findViewById<TextView>(R.id.lb_app).typeface)
        // The app started StartApp, then turned its ads off.
        assertEquals(false, StartAppSDK.returnAdsEnabled || StartAppAd.splashEnabled)
        AppHost.waitFor("the anonymous token") { prefs.getString("ano_token", null) != null }
        assertEquals(prefs.getString("ano_token", null), app.anoToken)
    }

    /** Lets the app's requests come back without waiting for a given one. */
    private fun settle() = repeat(10) { AppHost.waitFor("nothing") { true }; Thread.sleep(50) }

    @Test
    fun homeFetchesConfigAtMostOnceADay() {
        // Before any token the backend refuses the config: nothing is stored and no stamp is set.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppHost.waitFor("the anonymous token") { prefs.getString("ano_token", null) != null }
        settle()
        // The config stamp stays 0 when the fetch fails, and that is what lets the next Home try
        // again.
        assertEquals(0L, prefs.getLong("last_time_config_check", 0))
        assertNull(prefs.getString("ads", null))

        // The failed fetch is made again on the next Home, and stored.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppHost.waitFor("the config") { prefs.getLong("last_time_config_check", 0) != 0L }
        assertEquals("allow_all", prefs.getString("ads", null))
        assertEquals("show_rating_before_ads", prefs.getString("rating_app", null))
        assertEquals("ca-app-pub-3940256099942544/6300978111", prefs.getString("ADMOB_AD_UNIT_ID_BANNER", null))

        // Within a day it is not fetched again.
        SharedPrefs.putValue(prefs, "ads", "disable_all")
        // The stored mode was changed by hand just before this Home, so a refetch would bring
        // allow_all back.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle()
        assertEquals("disable_all", prefs.getString("ads", null))
    }

    @Test
    fun anonymousTokenIsFetchedOnceThenReusedAndRefreshedOn401() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppHost.waitFor("the anonymous token") { prefs.getString("ano_token", null) != null }
        val token = prefs.getString("ano_token", null)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The second Home had time to make its requests, yet both the stored token and the
        // in-memory token are unchanged.
        settle()
        assertEquals(token, prefs.getString("ano_token", null))
        assertEquals(token, app.anoToken)

        // A token the backend never gave is answered 401: a new one is fetched and the call retried,
        // and only the retry's result is reported.
        SharedPrefs.putValue(prefs, "ano_token", "stale")
        val results = mutableListOf<Boolean>()
        ApiRepository.getInstance().getPalmTest { success, _ -> results.add(success) }
        AppHost.waitFor("the retried call") { results.isNotEmpty() }
        // Settling after the first result gives any duplicate report time to arrive, so the list
        // equality checks that there was exactly one report.
        settle()
        assertEquals(listOf(true), results)
        assertNotNull(prefs.getString("ano_token", null))
        assertNotEquals("stale", prefs.getString("ano_token", null))

        // When no new token can be had, the call reports its failure once.
        SharedPrefs.putValue(prefs, "ano_token", "stale")
        results.clear()
        AppHost.backend.tokenServiceDown = true
        try {
            ApiRepository.getInstance().getPalmTest { success, _ -> results.add(success) }
            AppHost.waitFor("the failed call") { results.isNotEmpty() }
            settle()
        } finally {
            // The backend is shared by every test in the process, so its token service is switched
            // back on even when the wait fails.
            AppHost.backend.tokenServiceDown = false
        }
        assertEquals(listOf(false), results)
    }

    @Test
    fun leavingTheSplashBeforeItsTimeOpensNoHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is finished and destroyed before its wait is over. The 5 s of looper time
        // that follow would otherwise let it start Home.
        splash.get().finish()
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
