/*
 * Displays a palm-reading result in a scrolling layout, lets the user open its images full screen,
 * and can save the whole scroll content as a JPEG. A PalmistryRes arrives over EventBus in
 * onMessageEvent and goes to showResult. showResult loads three images with Picasso and appends
 * numbered label rows and prediction rows to three section containers. An ActionEvent with action
 * "capture_creen" runs saveScreenshot, which writes a bitmap of the scroll content to the cache
 * directory and opens it in ImageFullDialogFragment. The fragment listens to the bus only between
 * onStart and onStop, and onCreateView must have run first because it assigns scroolView.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.widget.NumberLabelView
import com.leo.palmistry.ai.ui.main.widget.PredictItemView
import com.privetro.lichvannien.model.PalmistryRes
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActionEvent
import unnamed.captureView
import unnamed.setTranslatedText
import unnamed.translateViews

class PalmPredictResultFragment : Fragment() {

    /**
     * Set in onCreate to "Home" or "PalmScaning" depending on the host activity; stays null for
     * any other host.
     */
    private var source: String? = null
    /**
     * Assigned in onCreateView; saveScreenshot reads it, so using it before the view is inflated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var scroolView: ViewGroup;

    /**
     * Shows predict_urls index 4, the same URL showResult loads into img1. A null list or null
     * entry gives an empty URL, and a list with fewer than five entries throws. The host must be
     * an AppCompatActivity for the cast to succeed.
     */
    private fun openFirstImage(rs: PalmistryRes, v: View) {
        (ImageFullDialogFragment()).apply {
            arguments = Bundle().apply {
                putString("url", buildImageUrl(rs.predict_urls?.get(4)))
            }


        }.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")

    }

    /**
     * Same as openFirstImage but uses predict_urls index 1, matching img2.
     */
    private fun openSecondImage(rs: PalmistryRes, v: View) {
        (ImageFullDialogFragment()).apply {
            arguments = Bundle().apply {
                putString("url", buildImageUrl(rs.predict_urls?.get(1)))
            }


        }.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    /**
     * Same as openFirstImage but uses predict_urls index 5, matching img3.
     */
    private fun openThirdImage(rs: PalmistryRes, v: View) {
        (ImageFullDialogFragment()).apply {
            arguments = Bundle().apply {
                putString("url", buildImageUrl(rs.predict_urls?.get(5)))
            }


        }.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    private fun saveScreenshot() {
        val pd = ProgressDialog(activity)
        pd.setMessage("Saving...")
        pd.show()
        // Passes the first child's full height and width rather than the scroll view's visible
        // size, so the capture covers the whole result.
        val bmp = scroolView.captureView(
            scroolView.getChildAt(0).height,
            scroolView.getChildAt(0).width
        )
        try {
            val fd = File(requireActivity().cacheDir.absolutePath + "/Palmistry")
            if (!fd.exists()) fd.mkdirs()
            // The millisecond timestamp in the name keeps each save as a separate file in the
            // Palmistry cache folder.
            val fileName = "palm_predict_" + System.currentTimeMillis() + ".jpg"
            var f = File(fd, fileName);
            // A file with the same name only exists if two saves land in the same millisecond; it
            // is deleted before the new one is written.
            if (f.exists()) {
                f.delete()
                f = File(fd, fileName);
            }
            val filename: String = f.absolutePath
            FileOutputStream(f).use { ostream ->
                // Throws if captureView returned null. The catch below then still dismisses the
                // dialog, with the stream closed.
                bmp!!.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
                ostream.flush()
            }
            pd.dismiss()
            // The saved file is shown from its local path, after the progress dialog is closed.
            showImage(filename)
        } catch (e: Exception) {
            e.printStackTrace()
            pd.dismiss()
            Toast.makeText(requireContext(), "Could not save the image", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs on the main thread, so the progress dialog and view capture happen on the UI thread.
     * Null events and any other action string are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickEvent(cb: ActionEvent?) {
        if (cb != null) {
            if (cb.action() == "capture_creen") {
                saveScreenshot()
            }
        }
    }

    fun buildImageUrl(url: String?): String {
        return if (url != null) {
            "https://palm-api.example" + url + "?t=" + System.currentTimeMillis()
        } else {
            ""
        }
    }

    /**
     * Fills three sections in order: fingers (img1, ll_label1, ll_rs1), lines (img2, ll_label2,
     * ll_rs2) and mounts (img3, ll_label3, ll_rs3). Rows are only appended and never removed, so a
     * second result adds its rows after the first.
     */
    fun showResult(rs: PalmistryRes) {
        // Reset to 0 before each label group, so every section's labels are numbered from 1.
        var index = 0;

        requireView().findViewById<ImageView>(R.id.img1).setOnClickListener {
            openFirstImage(
                rs,
                it
            )
        }
        requireView().findViewById<ImageView>(R.id.img2).setOnClickListener {
            openSecondImage(
                rs,
                it
            )
        }
        requireView().findViewById<ImageView>(R.id.img3).setOnClickListener {
            openThirdImage(
                rs,
                it
            )
        }


        Picasso.get()
            .load(buildImageUrl(rs.predict_urls?.get(4)))
            .into(requireView().findViewById<ImageView>(R.id.img1));

        // The `!!` throws if the label group or its text list is missing. The first label gets
        // number 1, because index is incremented before use.
        rs.palm_fingers_label!!.txt!!.forEach {
            index++
            if (context == null) return@forEach
            // One translation flag from the label group applies to every label in it.
            val translated = rs.palm_fingers_label?.is_translated?:false
            val nlv =
                NumberLabelView(requireContext())
            nlv.setNumberAndTitle(index, it, translated)
            requireView().findViewById<LinearLayout>(R.id.ll_label1)
                .addView(nlv)
        }



        // A var because the finger, line and mount loops below reassign it for each item.
        var translated =
            (rs.palm_fingers?.palm_type_text?.is_translated?:false)
        val text1 =
            rs.palm_fingers?.palm_type_text?.txt
        setTranslatedText(text1!!, requireView().findViewById<TextView>(R.id.txt_palmtype), translated)
        requireView().findViewById<TextView>(R.id.txt_palmtype).typeface = LichVanNienApp.instance.boldTypeface
        requireView().findViewById<TextView>(R.id.lb_palmtype).typeface = LichVanNienApp.instance.boldTypeface

        // Items with null txt add no view; each remaining item uses its own translation flag.
        rs.palm_fingers?.palm_predict!!.forEach {
            if (context == null) return@forEach
            val translated = (it.is_translated?:false)
            val piv =
                PredictItemView(requireContext())
            if (it.txt != null) {
                piv.bindLabel(it.txt, translated)
                requireView().findViewById<LinearLayout>(R.id.ll_rs1)
                    .addView(piv)
            }
        }
        // finger_predict is a list of lists; its items are flattened into ll_rs1 after the
        // palm_predict rows.
        rs.palm_fingers?.finger_predict!!.forEach {
            if (it.size > 0) {
                it.forEach {
                    translated = (it.is_translated?:false)
                    if (context == null) return@forEach
                    val piv =
                        PredictItemView(requireContext())
                    if (it.txt != null) {
                        piv.bindLabel(it.txt, translated)
                        requireView().findViewById<LinearLayout>(R.id.ll_rs1)
                            .addView(piv)
                    }

                }
            }
        }
        Picasso.get()
            .load(buildImageUrl(rs.predict_urls?.get(1)))
            .into(requireView().findViewById<ImageView>(R.id.img2));
        // Restarts numbering for the lines section.
        index = 0;
        rs.lines_label!!.txt!!.forEach {
            index++
            if (context == null) return@forEach
            val translated = rs.lines_label?.is_translated?:false
            val nlv =
                NumberLabelView(requireContext())
            nlv.setNumberAndTitle(index, it, translated)
            requireView().findViewById<LinearLayout>(R.id.ll_label2)
                .addView(nlv)
        }

        // Nested lists, flattened into ll_rs2 in list order.
        rs.palm_lines!!.forEach {
            if (it.size > 0) {
                it.forEach {
                    translated = (it.is_translated?:false)
                    if (context == null) return@forEach
                    val piv =
                        PredictItemView(requireContext())
                    if (it.txt != null) {
                        piv.bindLabel(it.txt, translated)
                        requireView().findViewById<LinearLayout>(R.id.ll_rs2)
                            .addView(piv)
                    }

                }
            }

        }
        Picasso.get()
            .load(buildImageUrl(rs.predict_urls?.get(5)))
            .into(requireView().findViewById<ImageView>(R.id.img3));
        // Restarts numbering for the mounts section.
        index = 0;
        rs.mounts_label!!.txt!!.forEach {
            index++
            if (context == null) return@forEach
            val translated = rs.mounts_label?.is_translated?:false
            val nlv =
                NumberLabelView(requireContext())
            nlv.setNumberAndTitle(index, it, translated)
            requireView().findViewById<LinearLayout>(R.id.ll_label3)
                .addView(nlv)
        }
        // Nested lists, flattened into ll_rs3. The context check comes before the flag assignment
        // here, which does not change what is shown.
        rs.palm_mounts_lines!!.forEach {
            if (it.size > 0) {
                it.forEach {

                    if (context == null) return@forEach
                    translated = (it.is_translated?:false)
                    val piv =
                        PredictItemView(requireContext())
                    if (it.txt != null) {
                        piv.bindLabel(it.txt, translated)
                        requireView().findViewById<LinearLayout>(R.id.ll_rs3)
                            .addView(piv)
                    }

                }
            }

        }
    }

    /**
     * Passes a local file path under "path", whereas the image openers pass a remote address under
     * "url".
     */
    fun showImage(url: String) {
        (ImageFullDialogFragment()).apply {
            arguments = Bundle().apply {
                putString("path", url)
            }

        }.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checked in sequence, so if the host matched both types, the second check would win.
        if (context is HomeActivity) {
            source = "Home"
        }
        if (context is PalmScaningAndPredictActivity) {
            source = "PalmScaning"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var v: View = inflater.inflate(R.layout.fragment_predict_result, container, false)
        // The reference must be set before any capture event arrives. translateViews is then
        // applied to the whole inflated tree.
        scroolView = v.findViewById(R.id.scr_root)
        (v as ViewGroup).translateViews()
        return v
    }

    /**
     * Delivered on the main thread, so showResult can touch views directly; a null result is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(res: PalmistryRes?) {
        res?.let {
            showResult(it)
        }

    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so results posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


}
