/*
 * Sends the user's saved palm selections to the server and lists the answer. onCreate starts the
 * request at once, and a spinner is shown while it runs. The spinner is hidden when the callback
 * arrives, whether or not the request succeeded. On success each value of the returned map becomes
 * one GoodBadItemView appended to the results container.
 */
package com.leo.palmistry.ai.ui.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.widget.GoodBadItemView
import com.privetro.lichvannien.model.ApiRepository
import com.privetro.lichvannien.view.base.BaseActivity
import org.json.JSONObject
import unnamed.SharedPrefs

class PalmTestDetailActivity : BaseActivity() {

    private fun onAdsInitialized(status: InitializationStatus?) {
        // Nothing to do once the ads SDK has started.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_palm_test_detail)
        submitPalmTest()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        MobileAds.initialize(this) { onAdsInitialized(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keys are ignored, and the rows follow the map's iteration order; a null map adds nothing.
     */
    fun showResults(data: HashMap<String, String>?) {
        if (data == null) return
        data.forEach { (_, value) ->
            val itemView = GoodBadItemView(this)
            itemView.bindData(value)

            findViewById<LinearLayout>(R.id.ll_rs).addView(itemView)
        }
    }

    fun submitPalmTest() {
        val prefs = SharedPrefs.getDefaultPrefs(this)
        // The stored selections are sent as one string under the "data" key, not as nested JSON;
        // with nothing stored, an empty string is sent.
        val json = prefs.getString("user_selected", "")!!

        val jsonObject = JSONObject()
        jsonObject.put("data", json)
        findViewById<SpinKitView>(R.id.spin_kit).visibility = View.VISIBLE

        ApiRepository.getInstance().postPalmTest(jsonObject) { success, response ->
            if (success) {
                showResults(response?.data)
            }

            findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
        }
    }

}
