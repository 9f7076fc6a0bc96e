/*
 * Home screen of the palm app. Its capture button shows an interstitial ad through AdHelper and
 * opens PalmCaptureActivity once the ad helper runs its completion lambda. onCreate wires that
 * button and then starts two asynchronous requests: one refreshes the remote config cached in the
 * default prefs, and one makes sure an anonymous token is held in both the prefs and the app
 * singleton. It then applies typefaces, loads a native ad into a placeholder, translates the views
 * and reloads AdsSettings. The options menu and its handlers branch on
 * AdsSettings.isProductPurchased, and back presses open a rating dialog.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.SelectLanguageActivity
import com.leo.palmistry.ai.ui.main.dialog.ProVersionAlertDialogFragment
import com.leo.palmistry.ai.ui.main.dialog.RatingElertDialogFragment
import com.privetro.lichvannien.model.ApiRepository
import com.privetro.lichvannien.view.base.BaseActivity
import com.privetro.lichvannien.view.ui.premium.UpPremiumActivity
import unnamed.SharedPrefs
import unnamed.getLanguage
import unnamed.translateViews

class HomeActivity : BaseActivity() {
    private fun startPalmCapture(view: View?) {
        // Navigation happens only inside the lambda passed to AdHelper, so the capture screen
        // opens only when the ad helper calls it back.
        AdHelper.showInterstitialAd(
            this@HomeActivity,
            AdsSettings.instance.interstitialAdUnitId
        ) {
            startActivity(
                Intent(this@HomeActivity, PalmCaptureActivity::class.java)
            )
        }
    }

    // Refreshes the remote config at most once a day
    fun fetchConfigIfStale() {
        val prefs = SharedPrefs.getDefaultPrefs(this)
        // The time is taken before the request but stored only on success, so a failed fetch keeps
        // the old timestamp and the next launch retries.
        val timeAppOpen = System.currentTimeMillis()
        val lastTimeCheck = prefs.getLong("last_time_config_check", 0)
        // 86400 * 1000L is 86,400,000 ms, or 24 hours. A missing key reads as 0, so the first run
        // always fetches. Example: a stored value of 1,000 with a current time of 50,000,000 gives
        // a gap under 86,400,000, so the method returns.
        if (timeAppOpen - lastTimeCheck < 86400 * 1000L) return
        ApiRepository.getInstance().getConfig { success, response ->
            if (success) {
                /// Lưu config vào prefs
                SharedPrefs.putValue(prefs, "last_time_config_check", timeAppOpen)
                // Every value is written even when the response or its data is null, and each one
                // goes under its own key.
                SharedPrefs.putValue(prefs, "ads", response?.data?.ads)
                SharedPrefs.putValue(prefs, "ad_time_span", response?.data?.ad_time_span)
                SharedPrefs.putValue(
                    prefs,
                    "ADMOB_AD_UNIT_ID_NATIVE",
                    response?.data?.admob_ad_unit_id_native
                )
                SharedPrefs.putValue(
                    prefs,
                    "ADMOB_AD_UNIT_ID_BANNER",
                    response?.data?.admob_ad_unit_id_banner
                )
                // The interstitial unit id is stored under the key
                // "ADMOB_AD_UNIT_ID_INTERMEDIARY", so any reader must use that exact key.
                SharedPrefs.putValue(
                    prefs,
                    "ADMOB_AD_UNIT_ID_INTERMEDIARY",
                    response?.data?.admob_ad_unit_id_interstitial
                )
                SharedPrefs.putValue(prefs, "rating_app", response?.data?.rating_app)
                SharedPrefs.putValue(prefs, "inter_ads_rate", response?.data?.inter_ads_rate)
            }
        }
    }

    fun ensureAnonymousToken() {
        val prefs = SharedPrefs.getDefaultPrefs(this)
        val anoToken = prefs.getString("ano_token", null)
        // A cached token skips the network call. In both paths the token ends up in
        // LichVanNienApp.instance, where other code reads it.
        if (anoToken != null) {
            LichVanNienApp.instance.anoToken = anoToken
            return
        }
        // On failure nothing is stored, so the next onCreate asks again.
        ApiRepository.getInstance().getAnoToken { success, response ->
            if (success) {
                SharedPrefs.putValue(prefs, "ano_token", response?.data?.token)
                LichVanNienApp.instance.anoToken = response?.data?.token!!
            }
        }
    }

    fun applyTypefaces() {
        val lbApp = findViewById<TextView>(R.id.lb_app)
        lbApp.setTypeface(LichVanNienApp.instance.boldTypeface)
        findViewById<TextView>(R.id.lb_des).setTypeface(LichVanNienApp.instance.regularTypeface)
        findViewById<Button>(R.id.btn_capture).setTypeface(LichVanNienApp.instance.boldTypeface)
    }

    fun showProDialog() {
        val dialog = ProVersionAlertDialogFragment()
        dialog.show(supportFragmentManager, "pro_app")
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity directly. The "exit_app" dialog
        // is shown instead.
        val dialog = RatingElertDialogFragment()
        dialog.show(supportFragmentManager, "exit_app")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The listener is set before the async requests start, so the button works while they are
        // still pending.
        findViewById<Button>(R.id.btn_capture).setOnClickListener { view: View -> startPalmCapture(view) }
        fetchConfigIfStale()
        ensureAnonymousToken()
        applyTypefaces()

        // The native ad is gated on the interstitial flag, not on a separate native flag.
        if (AdsSettings.instance.isInterstitialEnabled) {
            AdHelper.loadNativeAd(
                this,
                AdsSettings.instance.nativeAdUnitId,
                findViewById<FrameLayout>(R.id.fl_adplaceholder)

            )
        }
        (window.decorView as ViewGroup).translateViews()
        AdsSettings.instance.loadSettings()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Settings are reloaded each time the menu is built, so the menu matches the latest
        // purchase state.
        AdsSettings.instance.loadSettings()
        if (!AdsSettings.instance.isProductPurchased) {
            menuInflater.inflate(R.menu.bar_menu, menu)
            // When getLanguage returns null, the language item's title shows "en".
            menu!!.findItem(R.id.current_lang).title = getLanguage(this) ?: "en"
        } else {
            menuInflater.inflate(R.menu.bar_menu_pro, menu)
            menu!!.findItem(R.id.current_lang).title = getLanguage(this) ?: "en"
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For change_lang, buyers go to the language picker and everyone else goes to the premium
        // screen.
        if (item.itemId == R.id.change_lang) {
            if (AdsSettings.instance.isProductPurchased) {
                val setting = Intent(this@HomeActivity, SelectLanguageActivity::class.java)
                startActivity(setting)
            } else {
                val setting = Intent(this@HomeActivity, UpPremiumActivity::class.java)
                startActivity(setting)
            }
        }
        // For up_premium, non-buyers open the premium screen and buyers see the pro dialog.
        if (item.itemId == R.id.up_premium) {
            if (!AdsSettings.instance.isProductPurchased) {
                val setting = Intent(this@HomeActivity, UpPremiumActivity::class.java)
                startActivity(setting)
            } else {
                showProDialog()
            }
        }
        // super's result is returned even when one of the branches above has already handled the
        // item.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
