/*
 * Screen that shows palm tests fetched from ApiRepository as scrollable tabs, with buttons that
 * open PalmTestDetailActivity and BoichitayActivity. On creation it also fetches the remote
 * config, unless a stored check time is less than a day old, then saves the ad fields into
 * AdsSettings and reloads them. A spinner shows while the palm-test request runs.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.tabs.TabLayout
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.boichitay.BoichitayActivity
import com.privetro.lichvannien.model.ApiRepository
import com.privetro.lichvannien.view.base.BaseActivity

import unnamed.PalmTestItem
import unnamed.SharedPrefs

class PalmTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_palmtest)

        findViewById<Button>(R.id.fab).setOnClickListener {
            val intent = Intent(this, PalmTestDetailActivity::class.java)
            startActivity(intent)
        }

        loadPalmTests()

        findViewById<ImageView>(R.id.btn_help).setOnClickListener {
            val intent = Intent(this, BoichitayActivity::class.java)
            startActivity(intent)
        }
        refreshAdConfig()
    }

    fun refreshAdConfig(){
        val prefs = SharedPrefs.getDefaultPrefs(this)
        // A missing key reads as 0, so the elapsed time is huge and the config is fetched.
        val lastTimeConfigCheck = prefs.getLong("last_time_config_check", 0)
        // The threshold is 24*60*60*1000 = 86,400,000 ms, which fits in an Int. For example, a
        // check stored three hours ago means no fetch.
        val currentTimeMillis = System.currentTimeMillis()

        // Skip when the config was checked within the last day
        if (currentTimeMillis - lastTimeConfigCheck < 24 * 60 * 60 * 1000) return

        // Only a successful response changes settings. Each field is read null-safely, so absent
        // values reach saveSettings as null.
        ApiRepository.getInstance().getConfig { success, response ->
            if (success) {
                val ads = response?.data?.ads
                val adTimeSpan = response?.data?.ad_time_span
                val nativeId = response?.data?.admob_ad_unit_id_native
                val bannerId = response?.data?.admob_ad_unit_id_banner
                val interstitialId = response?.data?.admob_ad_unit_id_interstitial
                val openId = response?.data?.admob_ad_unit_id_openapp

                val rateApp = response?.data?.rating_app
                val adsRate = response?.data?.inter_ads_rate

                val adsSettings = AdsSettings.instance
                adsSettings.saveSettings(
                    this,
                    ads,
                    adTimeSpan,
                    nativeId,
                    bannerId,
                    interstitialId,
                    openId,
                    rateApp,
                    adsRate,
                )

                AdsSettings.instance.loadSettings()
            }
        }
    }
    /**
     * A null list leaves the pager without an adapter, so no tabs appear. setupWithViewPager
     * builds one tab per adapter page.
     */
    fun setupTabs(tests: List<PalmTestItem>?) {
        if (tests == null ) return
        val adapter = GroupPagerAdapter(this, supportFragmentManager, tests)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
        findViewById<TabLayout>(R.id.tabs).tabGravity = TabLayout.GRAVITY_CENTER
    }

    fun loadPalmTests() {
        findViewById<SpinKitView>(R.id.spin_kit).visibility = View.VISIBLE
        ApiRepository.getInstance().getPalmTest { success, response ->
            if (success) {
                setupTabs(response?.data)
            }
            // This runs on both outcomes, so a failed request leaves an empty pager instead of a
            // spinner that never stops.
            findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
        }
    }
}
