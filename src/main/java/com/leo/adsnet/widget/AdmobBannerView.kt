/*
 * Inflates a banner wrapper that has a close button, and loads a banner into its adView frame when
 * the interstitial flag in AdsSettings is set. The button lets the user collapse and expand the
 * frame. Each click flips the frame between visible and gone, swaps the arrow icon, and plays a
 * slide animation. The three constructors share this setup, and the context must be an Activity.
 */
package com.leo.adsnet.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings
import com.leo.adsnet.R

class AdmobBannerView : LinearLayout {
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
        inflate(context, R.layout.view_banner_ad_wrapper, this)
        val settings = AdsSettings.instance
        if (settings.isInterstitialEnabled) {
            AdHelper.loadBannerAd(
                findViewById<FrameLayout>(R.id.adView),
                context as Activity,
                settings.bannerAdUnitId, findViewById<ImageButton>(R.id.btn_close)
            )
        }
        // The click listener is attached even when no ad was requested, so the button can also
        // toggle an empty frame.
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { v ->
            toggleAdVisibility(this@AdmobBannerView, v)
        }
    }

    /**
     * The state comes from the frame's current visibility. A visible frame is hidden and shows the
     * up arrow. Any other state shows the frame again with the down arrow.
     */
    private fun toggleAdVisibility(bannerView: AdmobBannerView, view: View) {
        if (bannerView.findViewById<FrameLayout>(R.id.adView).visibility == View.VISIBLE) {
            bannerView.findViewById<FrameLayout>(R.id.adView).visibility = View.GONE
            bannerView.findViewById<ImageButton>(R.id.btn_close).setImageResource(R.drawable.ic_arrow_up_24)
            slideOutAd(bannerView.findViewById<FrameLayout>(R.id.adView))
        } else {
            bannerView.findViewById<FrameLayout>(R.id.adView).visibility = View.VISIBLE
            bannerView.findViewById<ImageButton>(R.id.btn_close).setImageResource(R.drawable.ic_arrow_down_24)
            slideInAd(bannerView.findViewById<FrameLayout>(R.id.adView))
        }
    }

    fun slideOutAd(ad: View) {
        // Moves the view down by its own height over 400 ms, and fillAfter keeps it at that
        // offset. For example, a 150 px tall view ends 150 px lower. A view that has not been laid
        // out has height 0 and does not move.
        val animation = TranslateAnimation(0f, 0f, 0f, ad.height.toFloat())
        animation.duration = 400
        animation.fillAfter = true
        ad.startAnimation(animation)
    }

    fun slideInAd(ad: View) {
        // The view is made visible first, then slides from one height below back to its place in
        // 200 ms. For example, at 150 px it starts at offset 150 and ends at 0.
        ad.visibility = View.VISIBLE
        val animation = TranslateAnimation(0f, 0f, ad.height.toFloat(), 0f)
        animation.duration = 200
        animation.fillAfter = true
        ad.startAnimation(animation)
    }
}
