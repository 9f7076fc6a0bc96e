/*
 * Inflates a banner layout into this LinearLayout and, when the interstitial flag in the shared
 * AdsSettings is on, asks AdHelper to load a banner into the adView frame with no close button.
 * All three constructors run the same setup, and the view's context must be an Activity.
 */
package com.leo.adsnet.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings
import com.leo.adsnet.R

class AdmobBannerNoActionButtonView : LinearLayout {
    constructor(context: Context) : super(context) {
        initAdLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAdLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAdLayout()
    }

    private fun initAdLayout() {
        inflate(context, R.layout.view_banner_ad_no_action, this)
        val settings = AdsSettings.instance
        // Banner loading depends on the interstitial flag. When that flag is off, the frame stays
        // empty.
        if (settings.isInterstitialEnabled) {
            // The context is cast to Activity, so inflating this view with any other kind of
            // Context throws at this cast.
            AdHelper.loadBannerAd(
                findViewById<FrameLayout>(R.id.adView),
                context as Activity,
                settings.bannerAdUnitId, null
            )
        }
    }
}
