// Stand-in for Google Mobile Ads' initialization types (see MobileAds.kt).
package com.google.android.gms.ads.initialization

/**
 * This is empty here; the SDK's status is an interface that maps each adapter to its state.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
