/*
 * Shows an exit dialog that either asks the user to rate the app or, when the prompt is
 * suppressed, only asks whether to exit. onViewCreated reads rating settings and counters from
 * shared preferences, decides which mode applies, adjusts the layout to match and wires both
 * buttons; the rate button's handler reads that decision when clicked.
 */
package com.leo.palmistry.ai.ui.main.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.R
import unnamed.SharedPrefs

class RatingElertDialogFragment() : DialogFragment() {

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.rating_alert_dialog, container, false)
        if (getDialog() != null && getDialog()!!.getWindow() != null) {
            getDialog()!!.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
            getDialog()!!.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return root
    }

    private fun dismissAndExit(view: View) {
        this.dismiss()
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pre = SharedPrefs.getDefaultPrefs(requireActivity())
        var isRated: Boolean? = SharedPrefs.get(pre, "is_rated", false)
        var openCount = SharedPrefs.get(pre, "open_count", 0)
        var choice: String = SharedPrefs.get(pre, "rating_app", "disable_rating_app") ?: "disable_rating_app"
        // Time in ms since the last open during which the rating prompt stays hidden
        var distance = 0
        // distance is compared with elapsed milliseconds below; an unrecognized choice leaves it
        // at 0, the same as always showing.
        if (choice == "disable_rating_app") distance = 1000000000
        var timespan: Int = SharedPrefs.get(pre, "ad_time_span", 0) ?: 0
        if (choice == "show_rating_before_ads") distance = timespan
        if (choice == "alway_show_rating") distance = 0
        var lastDate: Long = SharedPrefs.get(pre, "last_open", 0L) ?: 0L
        // Example: with show_rating_before_ads, ad_time_span 60000 and a last open 30000 ms ago,
        // 30000 < 60000, so the prompt is suppressed.
        if (System.currentTimeMillis() - lastDate < distance) {
            isRated = true
        }
        if (choice == "show_rating_before_ads" && AdsSettings.instance.interstitialEnabled) {
            isRated = true
        }
        // Reached only when not rated and not suppressed: stars appear when open_count is 10 or
        // more, and the counter is reset to 0. With openCount 12 the stars show and 0 is stored,
        // while 7 suppresses the prompt.
        if (!isRated!!) {
            if (openCount!! >= 10) {
                isRated = false
                SharedPrefs.putValue(pre, "open_count", 0)
            } else {
                isRated = true
            }
        }
        // Suppressed mode turns the dialog into a plain exit question: the stars are hidden and
        // the rate button is relabeled No.
        if (isRated == true) {
            val txtRate: TextView = requireView().findViewById(R.id.txt_rate)
            txtRate.text = getString(R.string.exit_ask)
            val llStar: LinearLayout = requireView().findViewById(R.id.ll_rate_star)
            llStar.visibility = View.GONE
            val btnRate: Button = requireView().findViewById(R.id.btn_rating)
            btnRate.text = "No"
        }
        val btnExit: Button = requireView().findViewById(R.id.btn_exit)
        // Exit closes the dialog and finishes the host activity.
        btnExit.setOnClickListener { view -> dismissAndExit(view) }
        val btnRate: Button = requireView().findViewById(R.id.btn_rating)
        btnRate.setOnClickListener {view ->
            if (isRated == true) {
                this.dismiss()
            } else {
                val appPackageName =
                    requireActivity().packageName
                // Opens the store app by market URI, falling back to the web store page when no
                // activity handles it.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
                // Recording the rating makes later dialogs skip the star prompt and show only the
                // exit question.
                SharedPrefs.putValue(pre, "is_rated", true)
            }
        }
    }
}
