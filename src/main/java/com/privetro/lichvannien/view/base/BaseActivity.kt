/*
 * Gives every screen that extends it an interstitial ad load each time it returns to the
 * foreground.
 */
package com.privetro.lichvannien.view.base

import androidx.appcompat.app.AppCompatActivity
import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings

abstract class BaseActivity : AppCompatActivity() {


    override fun onResume() {
        super.onResume()
        AdHelper.loadInterstitialAd(this, AdsSettings.instance.interstitialAdUnitId)
    }
}
