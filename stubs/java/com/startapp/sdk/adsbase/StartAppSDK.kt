// Stand-in for StartApp's SDK (an ad service, not rebuilt here): it records its settings and
// shows nothing.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    var appId: String? = null
        private set
    var returnAdsEnabled = false
        private set

    @JvmStatic
    fun init(context: Context, appId: String, returnAds: Boolean) {
        this.appId = appId
        returnAdsEnabled = returnAds
    }

    @JvmStatic
    fun enableReturnAds(enabled: Boolean) {
        returnAdsEnabled = enabled
    }
}

object StartAppAd {
    var splashEnabled = true
        private set

    @JvmStatic
    fun disableSplash() {
        splashEnabled = false
    }
}
