/*
 * Shows a full-screen splash, records when and how often the app was opened, starts loading ad
 * settings, and opens HomeActivity after a fixed delay.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import com.privetro.lichvannien.view.base.BaseActivity
import unnamed.SharedPrefs

class SplashActivity : BaseActivity() {
    private val handler = Handler()

    private fun launchHome(activity: SplashActivity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature must be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)
        val activity = this
        // Home opens 5000 ms later, and this activity then finishes, unless it is destroyed first.
        handler.postDelayed({
            launchHome(activity)
        }, 5000)
        val prefs = SharedPrefs.getDefaultPrefs(this)
        val lastOpen = System.currentTimeMillis()
        SharedPrefs.putValue(prefs, "last_open", lastOpen)
        // The counter is read and then written back plus one: 0 stored, or nothing stored, becomes
        // 1, and 4 becomes 5.
        var openCount = prefs.getInt("open_count", 0)
        SharedPrefs.putValue(prefs, "open_count", ++openCount)

        AdsSettings.instance.loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback on this handler, including the delayed home
        // launch.
        handler.removeCallbacksAndMessages(null)
    }
}
