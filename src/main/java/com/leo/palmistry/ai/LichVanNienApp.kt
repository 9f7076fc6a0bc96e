/*
 * Application subclass that stores itself in a static instance on startup, loads five typefaces
 * from bundled font assets, and then initializes the StartApp ad SDK before disabling its ads. The
 * lateinit fields and the companion instance can only be read after onCreate has run.
 */
package com.leo.palmistry.ai

import android.graphics.Typeface

import com.leo.adsnet.AdsApplication
import com.leo.adsnet.disableStartAppAds
import com.leo.adsnet.initStartApp

class LichVanNienApp : AdsApplication() {
    lateinit var regularTypeface: Typeface
    lateinit var boldTypeface: Typeface
    lateinit var openSansBoldTypeface: Typeface
    lateinit var sfuLifeTypeface: Typeface
    lateinit var ongDoTypeface: Typeface
    lateinit var anoToken: String
    var userSelected: String? = ""

    fun initAds() {
        initStartApp(this, "YOUR_STARTAPP_APP_ID", true)
        disableStartAppAds()
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is set first so that anything reached from the rest of onCreate can already
        // use LichVanNienApp.instance.
        instance = this
        regularTypeface = Typeface.createFromAsset(assets, "fonts/OpenSans_Regular.ttf")
        boldTypeface = Typeface.createFromAsset(assets, "fonts/UTM_Swiss_721_Black_Condensed.ttf")
        openSansBoldTypeface = Typeface.createFromAsset(assets, "fonts/OpenSans_Bold.ttf")
        sfuLifeTypeface = Typeface.createFromAsset(assets, "fonts/SFULifeRoman.ttf")
        ongDoTypeface = Typeface.createFromAsset(assets, "fonts/HL-OngDo-Unicode.ttf")
        initAds()
    }

    companion object {
        lateinit var instance: LichVanNienApp
    }
}
