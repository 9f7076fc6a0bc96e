/*
 * Static helpers that load and place ads from the mobile ads library: interstitials cached per
 * activity, banners put into a frame, and native ads put into a placeholder. loadInterstitialAd
 * fills the cache and showInterstitialAd takes from it, so a screen loads an interstitial early
 * and shows it later. A show call that finds nothing cached loads one for the next time. Only
 * interstitials check AdsSettings; banners and native ads load whenever they are called.
 */
package com.leo.adsnet

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.WeakHashMap

class AdHelper {
    /**
     * interstitials is a WeakHashMap, which holds each activity key weakly, so an entry can be
     * dropped once its activity is otherwise unreachable.
     */
    companion object {
        /** The interstitial each screen loaded and has not shown yet. */
        private val interstitials = WeakHashMap<Activity, InterstitialAd>()

        /**
         * Loads an interstitial for this screen while interstitials are enabled and it holds none.
         */
        fun loadInterstitialAd(activity: Activity, adUnitId: String) {
            // The cache check sees only loads that have finished. A failed load stores nothing, so
            // a later call tries again.
            if (!AdsSettings.instance.interstitialEnabled || interstitials[activity] != null) return
            InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The ad is stored under the activity that requested it, which is the same
                        // key that showInterstitialAd removes.
                        interstitials[activity] = interstitialAd
                    }
                })
        }

        /**
         * Shows the screen's loaded interstitial and runs onDone once it is dismissed or fails to
         * show; with none loaded, runs onDone at once and loads one for next time.
         */
        fun showInterstitialAd(activity: Activity, adUnitId: String, onDone: () -> Unit) {
            // The ad is removed before it is shown, so each loaded ad is shown at most once and
            // the next show has to find a new one.
            val ad = interstitials.remove(activity)
            if (ad == null) {
                onDone()
                loadInterstitialAd(activity, adUnitId)
                return
            }
            // The callback is set before show, so both dismissal and a failure to show reach
            // onDone.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    onDone()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    onDone()
                }
            }
            ad.show(activity)
        }

        /**
         * Puts a banner into adView; the close button shows once the banner has loaded.
         */
        fun loadBannerAd(adView: FrameLayout, activity: Activity, adUnitId: String, closeButton: ImageButton?) {
            // The close button is hidden first so it never appears over an empty frame. It stays
            // hidden if the banner fails to load.
            closeButton?.visibility = View.GONE
            val banner = AdView(activity)
            // AdSize.BANNER is a fixed standard size and does not adapt to the frame's width.
            banner.setAdSize(AdSize.BANNER)
            banner.adUnitId = adUnitId
            banner.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    closeButton?.visibility = View.VISIBLE
                }
            }
            // Clearing the frame first means that repeated calls replace the banner rather than
            // stack new ones.
            adView.removeAllViews()
            adView.addView(banner)
            banner.loadAd(AdRequest.Builder().build())
        }

        /**
         * Puts a native ad into the placeholder once it has loaded.
         */
        fun loadNativeAd(context: Context, adUnitId: String, placeholder: ViewGroup) {
            AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    val adView = NativeAdView(context)
                    adView.setNativeAd(nativeAd)
                    // The placeholder changes only when an ad loads. On a failed load it keeps
                    // whatever it already held.
                    placeholder.removeAllViews()
                    placeholder.addView(adView)
                }
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }
}
