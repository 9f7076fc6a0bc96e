/*
 * Shows a scanning screen over the captured palm photo, uploads the square crop, then asks the
 * server to process the uploaded path and swaps in the result layout once data arrives. Control
 * runs from onCreate through uploadPhoto to requestPrediction. A response with null data and meta
 * code 1 schedules predictRunnable on a main-looper handler, which calls requestPrediction again
 * after 6 seconds, repeating until data or a failure arrives. The upload callback sets
 * currentProcessPath and deviceId, and every poll reuses them. The result is published on
 * EventBus, and the capture button shows an interstitial ad before posting a capture event.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.JsonObject
import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.widget.ScanningIndicator
import com.privetro.lichvannien.model.ApiRepository
import com.privetro.lichvannien.model.DataResponse
import com.privetro.lichvannien.model.PalmistryRes
import com.privetro.lichvannien.model.UploadRes
import com.privetro.lichvannien.view.base.BaseActivity
import java.io.File
import org.greenrobot.eventbus.EventBus
import unnamed.getBitmapFromUri
import unnamed.getDeviceId
import unnamed.getLanguage
import unnamed.translateViews

class PalmScaningAndPredictActivity : BaseActivity() {
    private lateinit var squarePath: String
    private lateinit var deviceId: String
    private lateinit var currentProcessPath: String
    private lateinit var handler: Handler

    /**
     * Each scheduled poll runs through this single Runnable instance, so removeCallbacks can
     * cancel it by identity.
     */
    private val predictRunnable = Runnable {
        runPrediction()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCaptureClick(view: View) {
        // CaptureEventAction is passed as the callback, so the capture event is posted through the
        // ad helper rather than directly from the click.
        AdHelper.showInterstitialAd(this, AdsSettings.instance.interstitialAdUnitId, CaptureEventAction)
    }

    private fun onErrorClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_palm_scanning_predict)
        findViewById<TextView>(R.id.lb_reading).setTypeface(LichVanNienApp.instance.regularTypeface)
        findViewById<ScanningIndicator>(R.id.scanningView).start()

        // The background path may be absent, in which case loadBackground leaves img_bg untouched,
        // but the extras bundle itself must exist.
        val path = intent.extras!!.getString("path")
        // square_path is required; it is the file that gets uploaded for analysis.
        squarePath = intent.extras!!.getString("square_path")!!

        loadBackground(path)

        findViewById<Button>(R.id.btn_back).setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(R.id.btn_capture_creen).setOnClickListener { onCaptureClick(it) }

        // The upload starts before handler is assigned below; handler is only touched by
        // scheduleRepredict and onDestroy, so it must be set before a prediction response asks for
        // a re-poll.
        uploadPhoto(squarePath)

        handler = Handler(Looper.getMainLooper())

        translateViews(window.decorView as ViewGroup)

        findViewById<CardView>(R.id.card_err).setOnClickListener { onErrorClick(it) }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending poll so no further request is scheduled from a destroyed activity.
        handler.removeCallbacks(predictRunnable)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun loadBackground(path: String?) {
        if (path == null) {
            return
        }

        val uri = Uri.fromFile(File(path))
        val bitmap = getBitmapFromUri(this, uri)
        findViewById<ImageView>(R.id.img_bg).setImageBitmap(bitmap)
    }

    fun uploadPhoto(squarePath: String) {
        // Stored in a field because every later poll in runPrediction sends the same device id.
        deviceId = unnamed.getDeviceId()!!
        ApiRepository.getInstance().uploadPhoto(
            squarePath, 0, deviceId,
            { success: Boolean, response: DataResponse<UploadRes>? ->
                if (success) {
                    findViewById<TextView>(R.id.lb_reading).text = "AI processing information..."
                    // Saved so runPrediction can resend the same server-side path when polling.
                    currentProcessPath = response!!.data.local_path
                    requestPrediction(response.data.local_path, deviceId)
                } else {
                    showError("ERR")
                }
            }
        )
    }

    fun scheduleRepredict() {
        handler.removeCallbacks(predictRunnable)
        // Removing first keeps at most one poll pending, so repeated "not ready" replies never
        // stack up timers; each reply restarts the 6000 ms wait.
        handler.postDelayed(predictRunnable, 6000)
    }

    fun requestPrediction(localPath: String, deviceId: String) {
        // Falls back to "en" when no language is stored.
        val lang = getLanguage(this) ?: "en"
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", 0)
        jsonObject.addProperty("path", localPath)
        jsonObject.addProperty("device_id", deviceId)
        jsonObject.addProperty("lang", lang)
        jsonObject.addProperty("contour", true)

        ApiRepository.getInstance().processPhoto(
            jsonObject,
            { success: Boolean, response: DataResponse<PalmistryRes>? ->
                if (success) {
                    // With success but no data, only meta code 1 triggers another poll; any other
                    // code leaves the scanning screen showing with nothing scheduled.
                    if (response!!.data == null) {
                        // Result not ready yet: poll again later
                        if (response.meta.code == 1) {
                            scheduleRepredict()
                        }
                    } else {
                        showResult(response.data)
                    }
                } else {
                    showError("ERR")
                }
            }
        )
    }

    fun showResult(rs: PalmistryRes) {
        showResultLayout()
        // The result object is handed to whatever EventBus subscriber renders it inside
        // ll_fragment.
        EventBus.getDefault().post(rs)
        findViewById<FrameLayout>(R.id.ll_root).setBackgroundColor(Color.WHITE)
    }

    fun showResultLayout() {
        findViewById<RelativeLayout>(R.id.rl_scanning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_fragment).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_capture_creen).visibility = View.VISIBLE
    }

    /**
     * The msg argument is not displayed; only the error card is shown, and scanning, result and
     * capture views are hidden.
     */
    fun showError(msg: String) {
        findViewById<CardView>(R.id.card_err).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_scanning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_fragment).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_capture_creen).visibility = View.GONE
    }

    private fun runPrediction() {
        // Guards the delayed callback in case it fires after the activity has been destroyed.
        if (!isDestroyed) {
            requestPrediction(currentProcessPath, deviceId)
        }
    }
}
