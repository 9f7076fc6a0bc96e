/*
 * Robolectric tests of the ad settings and the screens that read them. Each test stores an ads
 * mode and the unit ids, reloads the shared AdsSettings, and checks the flags and the ids. It also
 * checks how Home's capture button and the two banner views behave under that mode. The settings
 * object is a single instance, so whatever one load sets stays in place until a later load changes
 * it.
 */
package com.leo.adsnet

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import com.leo.palmistry.ai.ui.main.palm.PalmCaptureActivity
import com.leo.adsnet.widget.AdmobBannerNoActionButtonView
import com.leo.adsnet.widget.AdmobBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val settings = AdsSettings.instance
    private val prefs get() = SharedPrefs.getDefaultPrefs(AppHost.app)

    @Before
    fun setUp() = AppHost.start()

    /** Stores the config as Home would, then loads it after the first launch lies a second back. */
    private fun load(ads: String?, timeSpan: Int = 0) {
        settings.saveSettings(AppHost.app, ads, timeSpan, "native-id", "banner-id", "inter-id", "open-id", null, null)
        // Backdating the first launch by 1000 ms means a span of 0 hours has already passed and a
        // span of 1 hour has not. The timeSpan argument therefore decides whether the mode is
        // applied.
        SharedPrefs.putValue(prefs, "first_time", System.currentTimeMillis() - 1000)
        settings.loadSettings()
    }

    @Test
    fun loadSettingsAppliesTheTimeSpanTheModesAndTheStoredIds() {
        load("disable_all")
        assertFalse(settings.interstitialEnabled || settings.adsBlocked)
        // The span, in hours, has not passed since the first launch: the flags stay as they were.
        load("allow_all", timeSpan = 1)
        assertFalse(settings.interstitialEnabled)
        load("allow_all")
        assertTrue(settings.interstitialEnabled && settings.adsBlocked)
        assertEquals("banner-id", settings.bannerAdUnitId)
        assertEquals("inter-id", settings.interstitialAdUnitId)
        load("disable_startapp")
        // Worked case: disable_startapp keeps interstitials on but leaves adsBlocked off, where
        // allow_all sets both.
        assertTrue(settings.interstitialEnabled && !settings.adsBlocked)
        load("disable_admob")
        assertTrue(settings.adsBlocked)
        // Under disable_admob the banner, native and interstitial ids read as empty even though
        // they were saved, while the open-app id keeps its value.
        assertEquals(listOf("", "", "", "open-id"), listOf(settings.bannerAdUnitId,
            settings.nativeAdUnitId, settings.interstitialAdUnitId, settings.openAppAdUnitId))
        // An id that is not stored reads as empty; the purchase flag comes from preferences.
        prefs.edit().remove("ADMOB_AD_UNIT_ID_BANNER").putBoolean("IS_PRODUCT_PURCHASE", true).commit()
        settings.loadSettings()
        assertEquals("", settings.bannerAdUnitId)
        assertTrue(settings.isProductPurchased)
    }

    @Test
    fun captureGoesOnAtOnceWithoutAnInterstitialAndAfterItWithOne() {
        load("disable_all")
        // Under disable_all the click starts the capture screen at once, with no ad in between.
        var home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_capture).performClick()
        assertEquals(PalmCaptureActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        load("allow_all")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // This test takes the native ad appearing in its placeholder as the sign that Home's ads
        // have loaded before the click.
        AppHost.waitFor("the native ad") { home.findViewById<FrameLayout>(R.id.fl_adplaceholder).getChildAt(0) is NativeAdView }
        home.findViewById<View>(R.id.btn_capture).performClick()
        // The loaded interstitial shows first; capture opens once it is dismissed.
        assertNull(shadowOf(home).nextStartedActivity)
        // peekNextStartedActivity leaves the intent queued, so the nextStartedActivity call that
        // follows can still take it.
        AppHost.waitFor("the capture screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(PalmCaptureActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun bannersLoadOnlyWhenEnabledAndTheButtonCollapsesAndExpands() {
        // Home is built before the mode is loaded and serves as the context for the banner views.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        load("disable_all")
        val banner = AdmobBannerView(home)
        val slot = banner.findViewById<FrameLayout>(R.id.adView)
        val button = banner.findViewById<ImageButton>(R.id.btn_close)
        // With ads disabled no AdView is added, yet the close button still toggles the slot
        // between GONE and VISIBLE.
        assertEquals(0, slot.childCount)
        button.performClick()
        assertEquals(View.GONE, slot.visibility)
        button.performClick()
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(0, AdmobBannerNoActionButtonView(home).findViewById<FrameLayout>(R.id.adView).childCount)

        load("allow_all")
        val loaded = AdmobBannerView(home)
        // The AdView is in the slot as soon as the view is built, but the close button turns
        // visible only later, hence the wait.
        assertTrue(loaded.findViewById<FrameLayout>(R.id.adView).getChildAt(0) is AdView)
        AppHost.waitFor("the banner") { loaded.findViewById<View>(R.id.btn_close).visibility == View.VISIBLE }
        assertTrue(AdmobBannerNoActionButtonView(home).findViewById<FrameLayout>(R.id.adView).getChildAt(0) is AdView)
    }
}
