/*
 * Holds ad configuration as one shared instance that the rest of the app reads through its
 * getters. initialize stores the context and starts the Mobile Ads SDK. loadSettings then fills
 * the flags and ad unit IDs from the default preferences, and saveSettings writes the keys it
 * reads. loadSettings dereferences the stored context with !!, so initialize must run first.
 * Setters are private, so only these methods change the state.
 */
package com.leo.adsnet

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.leo.adsnet.PrefsHelper.putPreference

class AdsSettings
{
    var bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"
        private set
    var interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"
        private set
    var nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110"
        private set
    var openAppAdUnitId = "ca-app-pub-3940256099942544/3419835294"
        private set
    var context: Context? = null
        private set
    var interstitialEnabled = false
        private set
    var productPurchased = false
        private set
    var adsBlocked = false
        private set
    val isInterstitialEnabled get() = interstitialEnabled
    val isProductPurchased get() = productPurchased

    companion object {
        val instance: AdsSettings
            get() = InstanceHolder.settings
    }

    // Created lazily on first access to instance, so every caller shares one AdsSettings.
    private object InstanceHolder {
        val settings = AdsSettings()
    }

    fun initialize(context: Context?) {
        this.context = context
        MobileAds.initialize(context) { onInitializationComplete(it) }
        val testDeviceIds = listOf("B8E53C788B8B6C1D0C4EF48A53D62C0B")
        // Registers the listed device IDs as test devices for later ad requests.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build()
        )
    }

    private fun onInitializationComplete(status: InitializationStatus) {

    }

    fun loadSettings() {

        val preferences = PrefsHelper.getPreferences(context!!)

        val adTimeSpanInHours = preferences.getInt("ad_time_span", 0)
        val timeNow = System.currentTimeMillis()

        // A stored value of 0 means no first launch is recorded yet, so the first loadSettings
        // call stores the current time and the span is measured from then.
        var firstTime = preferences.getLong("first_time", 0)
        preferences.putPreference("last_open", timeNow)

        if (firstTime == 0L) {
            firstTime = timeNow
            preferences.putPreference("first_time", timeNow)
        }

        // Ads are enabled once the stored time span, in hours, has passed since the first launch
        if (timeNow - firstTime > adTimeSpanInHours * 3_600_000L) {
            // Example: with ad_time_span 24, this runs once more than 86,400,000 ms have passed.
            // With a span of 0 it skips the very first call, because the difference is 0, and runs
            // on later calls.
            adsBlocked = true
            interstitialEnabled = true
        }

        // The string checks below run after the time check and override its flags. A null value or
        // "disable_all" clears both flags, and "disable_startapp" clears only adsBlocked.
        val ads = preferences.getString("ads", "allow_all")
        if (ads == null || ads == "disable_all") {
            adsBlocked = false
            interstitialEnabled = false
        }

        if (ads != null && ads == "disable_startapp") {
            adsBlocked = false
        }

        // Loaded IDs replace the defaults on every call, and a missing key yields an empty string.
        nativeAdUnitId = preferences.getString("ADMOB_AD_UNIT_ID_NATIVE", "")!!
        bannerAdUnitId = preferences.getString("ADMOB_AD_UNIT_ID_BANNER", "")!!
        interstitialAdUnitId = preferences.getString("ADMOB_AD_UNIT_ID_INTERMEDIARY", "")!!
        openAppAdUnitId = preferences.getString("ADMOB_AD_UNIT_ID_OPENAPP", "")!!

        // Blanks three IDs but leaves openAppAdUnitId as loaded.
        if (ads != null && ads == "disable_admob") {
            adsBlocked = true
            bannerAdUnitId = ""
            interstitialAdUnitId = ""
            nativeAdUnitId = ""
        }

        productPurchased = preferences.getBoolean("IS_PRODUCT_PURCHASE", false)
    }

    // Each value goes through a separate putPreference edit. rating_app and inter_ads_rate are
    // stored but not read by this class.
    fun saveSettings(ctx: Context, ads: String?, ad_time: Int?, ads_native: String?, ads_banner: String?, ads_interstitial: String?, ads_openapp: String?, rating_app: String?, inter_ads_rate: Int?) {
        val preferences = PrefsHelper.getPreferences(ctx)
        preferences.putPreference("ads", ads)
        preferences.putPreference("ad_time_span", ad_time)
        preferences.putPreference("ADMOB_AD_UNIT_ID_NATIVE", ads_native)
        preferences.putPreference("ADMOB_AD_UNIT_ID_BANNER", ads_banner)
        preferences.putPreference("ADMOB_AD_UNIT_ID_INTERMEDIARY", ads_interstitial)
        preferences.putPreference("ADMOB_AD_UNIT_ID_OPENAPP", ads_openapp)
        preferences.putPreference("rating_app", rating_app)
        preferences.putPreference("inter_ads_rate", inter_ads_rate)
    }
}
