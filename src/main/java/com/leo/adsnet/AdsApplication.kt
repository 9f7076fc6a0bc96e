/*
 * Application.onCreate runs before any activity starts, so AdsSettings.instance is initialized
 * before any screen runs.
 */
package com.leo.adsnet

import android.app.Application

/**
 * Application base of apps that show ads: hands the app context to AdsSettings, which
 * loadSettings reads.
 */
open class AdsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AdsSettings.instance.initialize(this)
    }
}
