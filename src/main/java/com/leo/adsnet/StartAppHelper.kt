/*
 * Wraps StartApp SDK calls: one starts the SDK with an app ID, the other turns off return and
 * splash ads.
 */
package com.leo.adsnet

import android.content.Context
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

fun disableStartAppAds() {
    StartAppSDK.enableReturnAds(false)
    StartAppAd.disableSplash()
}

fun initStartApp(context: Context, appId: String, returnAds: Boolean) {
    StartAppSDK.init(context, appId, returnAds)
}
