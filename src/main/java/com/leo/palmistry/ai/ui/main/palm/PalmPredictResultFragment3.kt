/*
 * Shows a palm-reading result: when a PalmistryRes arrives on the EventBus, renderResult fills
 * three sections (fingers, lines and mounts). Each section has a photo with contour overlays,
 * numbered toggle buttons and lists of prediction text. The fragment subscribes only between
 * onStart and onStop, so events posted outside that window do not reach it. Every render and click
 * path reads views through requireView, so it needs the view created by onCreateView. Purchase
 * state decides whether the line and mount results or upgrade panels are shown, and a
 * "capture_creen" action saves the scroll content as a JPEG and opens it in a dialog.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayout
import com.leo.adsnet.AdHelper
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.widget.ImageListLayerView
import com.leo.palmistry.ai.ui.main.widget.NumberRoundBtnView
import com.leo.palmistry.ai.ui.main.widget.PredictItemView
import com.privetro.lichvannien.model.PalmistryRes
import com.privetro.lichvannien.view.ui.premium.UpPremiumActivity
import java.io.File
import java.io.FileOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.opencv.android.OpenCVLoader
import unnamed.ActionEvent
import unnamed.captureView
import unnamed.setTranslatedText
import unnamed.translateViews

class PalmPredictResultFragment3 : Fragment() {
    /**
     * Set in onCreateView from scr_root. saveScreenshot reads its first child's size, so the
     * layout must give it at least one child before a capture event arrives.
     */
    private lateinit var scrollView: ViewGroup;

    /**
     * Flips the button's selected state, then toggles contour i on the mount image imgl3. i is the
     * zero-based label position, so the button numbered 1 toggles contour 0.
     */
    private fun onMountLabelClick(it: NumberRoundBtnView, fragment: PalmPredictResultFragment3, i: Int, view: View) {
        it.toggleSelected()
        val layerView = fragment.requireView().findViewById<ImageListLayerView>(R.id.imgl3)
        layerView.toggleContour(i)
    }
    /**
     * Same as onMountLabelClick, but for the finger image imgl1.
     */
    private fun onPalmLabelClick(it: NumberRoundBtnView, fragment: PalmPredictResultFragment3, i: Int, view: View) {
        it.toggleSelected()
        val layerView = fragment.requireView().findViewById<ImageListLayerView>(R.id.imgl1)
        layerView.toggleContour(i)
    }

    /**
     * Swaps from the merged layout to the split one only when the merged one is showing. A second
     * tap while split is already visible changes nothing.
     */
    private fun showSplitLines(fragment: PalmPredictResultFragment3, view: View) {
        if (fragment.requireView().findViewById<LinearLayout>(R.id.ll_merged_lines).visibility == View.VISIBLE) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_merged_lines).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_split_lines).visibility = View.VISIBLE
        }
    }

    /**
     * Mirror of showSplitLines. It acts only when the split layout is showing, so repeated taps
     * leave the merged layout as it is.
     */
    private fun showMergedLines(fragment: PalmPredictResultFragment3, view: View) {

        if (fragment.requireView().findViewById<LinearLayout>(R.id.ll_split_lines).visibility == View.VISIBLE) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_merged_lines).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_split_lines).visibility = View.GONE
        }
    }

    /**
     * Same toggle pattern for the palm-line image imgl2.
     */
    private fun onLineLabelClick(it: NumberRoundBtnView, fragment: PalmPredictResultFragment3, i: Int, view: View) {
        it.toggleSelected()
        val layerView = fragment.requireView().findViewById<ImageListLayerView>(R.id.imgl2)
        layerView.toggleContour(i)
    }

    /**
     * All six premium handlers in this class have the same body: each starts UpPremiumActivity
     * from the host activity, whichever upgrade button was tapped.
     */
    private fun onPremium2Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    private fun onPremium3Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    private fun onPremiumX1Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    private fun onPremiumX2Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    private fun onPremiumX3Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    private fun onPremiumX4Click(fragment: PalmPredictResultFragment3, view: View) {
        var i = Intent(fragment.requireActivity(), UpPremiumActivity::class.java);
        fragment.startActivity(i);
    }

    /**
     * Captures the scroll content into a bitmap, writes it as a JPEG into the app cache and then
     * shows it full screen. The progress dialog is dismissed on both the success and the failure
     * path inside the try.
     */
    private fun saveScreenshot() {

        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Saving...")
        progressDialog.show()
        // Height and width come from the scroll container's first child, which is the full
        // laid-out content rather than the scroll view's visible size. getChildAt(0) returns null
        // when there is no child, and that throws here, before the try.
        var bmp = captureView(scrollView, scrollView.getChildAt(0).height, scrollView.getChildAt(0).width);
        try {

            // Saved images go to a Palmistry folder under the app's cache directory, and mkdirs
            // creates it on the first save.
            val parentFile = File(requireActivity().cacheDir.absolutePath + "/Palmistry");
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            // The millisecond timestamp gives each save its own name. For example, two saves a
            // second apart produce two separate files.
            val str = "palm_predict_${System.currentTimeMillis()}.jpg";

            var file = File(parentFile, str);
            // A file that already has the same name is deleted so the write starts from an empty
            // file.
            if (file.exists()) {
                file.delete();
                file = File(parentFile, str);
            }
            // use closes the stream whether the compress and flush succeed or throw.
            FileOutputStream(file).use { fileOutputStream ->

                // Quality 100 is the highest JPEG setting. A null bitmap throws here and falls
                // into the catch, with the stream closed.
                bmp!!.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)

                fileOutputStream.flush();
            }

            progressDialog.dismiss();

            // Only reached after the file has been written and closed, so the dialog opens a
            // complete image.
            showImageFullDialog(file.absolutePath);

        } catch (e: Exception) {
            // Any failure from folder creation to compression lands here: the user gets a toast
            // and no dialog is shown.
            e.printStackTrace()

            progressDialog.dismiss()
            Toast.makeText(requireContext(), "Could not save the image", Toast.LENGTH_SHORT).show()

        }

    }


    /**
     * Passes the image path to ImageFullDialogFragment under the argument key "path". The cast
     * throws ClassCastException if the fragment's context is not an AppCompatActivity.
     */
    fun showImageFullDialog(path: String) {
        val sampleFragment = ImageFullDialogFragment()
        val bundle: Bundle = Bundle()
        bundle.putString("path", path)
        sampleFragment.arguments = bundle
        sampleFragment.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    /**
     * Builds all three result sections from rs, using the photo path from the host activity's
     * intent. It only appends views, so a second call adds duplicate buttons and items. The !! on
     * the label lists and on palm_fingers, palm_predict, finger_predict, palm_lines and
     * palm_mounts_lines throws NullPointerException if the result lacks any of them.
     */
    fun renderResult(rs: PalmistryRes) {

        // Loads the OpenCV native library each time a result is rendered.
        OpenCVLoader.initDebug()

        // Null when the activity was started without "square_path". The same path is shown in all
        // four layer views and in the line detail panels.
        var file_path = this.activity?.intent?.extras?.getString("square_path")

        requireView().findViewById<ImageListLayerView>(R.id.imgl1).showImageFromPath(file_path)

        // The same nine number strings serve as overlay labels for fingers, lines and mounts.
        var numberLabels = arrayListOf("1","2","3","4","5","6","7","8","9")

        requireView().findViewById<ImageListLayerView>(R.id.imgl1).setContours(rs.physic_matrix?.palm_finger_contours, rs.physic_matrix?.palm_finger_centers, numberLabels)

        // Counts from 1 so each button shows a one-based number, while its click handler uses i -
        // 1.
        var i = 0;
        rs.palm_fingers_label!!.txt!!.forEach {
            ++i;
            // Skips creating the button once the fragment is detached, because requireContext
            // would throw then.
            if(context!=null){
                // The translated flag belongs to the whole label group, so every button in it uses
                // the same value.
                val isT = rs.palm_fingers_label!!.is_translated ?: false;
                val btnExpand = NumberRoundBtnView(requireContext());
                btnExpand.setNumberAndTitle(i, it, isT);
                // capture the index now; i keeps counting after this button is set up
                val index = i - 1
                btnExpand.setOnClickListener { v -> onPalmLabelClick(btnExpand, this, index, v)}
                requireView().findViewById<FlexboxLayout>(R.id.ll_label1).addView(btnExpand);
            }
        }

        // A missing palm_type_text, or a null txt, throws at the !! below, after the finger
        // buttons are already added.
        var tbIsT = rs.palm_fingers?.palm_type_text?.is_translated ?: false;
        setTranslatedText(rs.palm_fingers?.palm_type_text?.txt!!, requireView().findViewById<TextView>(R.id.txt_palmtype), tbIsT);
        // Headings and the palm type value use the bold typeface held by the application
        // singleton.
        requireView().findViewById<TextView>(R.id.txt_palmtype).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmtype).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmlines).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmmounts).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmlines_life).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmlines_heart).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmlines_head).setTypeface(LichVanNienApp.instance.boldTypeface)
        requireView().findViewById<TextView>(R.id.lb_palmlines_fate).setTypeface(LichVanNienApp.instance.boldTypeface)

        // Entries with a null txt are skipped. The rest go into ll_rs1, which
        // updatePremiumVisibility never hides.
        rs.palm_fingers?.palm_predict!!.forEach{
            if(context!=null){
                val isT = it.is_translated ?: false;
                val predictItem = PredictItemView(requireContext());
                if(it.txt !=null){
                    predictItem.bindLabel(it.txt!!, isT);
                    requireView().findViewById<LinearLayout>(R.id.ll_rs1).addView(predictItem);
                }
            }
        }

        // finger_predict is a list of lists. It is flattened into ll_rs1 after the palm
        // predictions, keeping the order of the outer and inner lists.
        rs.palm_fingers?.finger_predict!!.forEach{
            if(it.size > 0){
                it.forEach{
                    val isT = it.is_translated ?: false;
                    if(context!=null){
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs1).addView(predictItem);
                        }
                    }
                }
            }
        }


        // These two buttons switch between the split and merged line layouts without rebuilding
        // any content.
        requireView().findViewById<Button>(R.id.btn_list).setOnClickListener { v -> showSplitLines(this, v) }
        requireView().findViewById<Button>(R.id.btn_grid).setOnClickListener { v -> showMergedLines(this, v) }


        requireView().findViewById<ImageListLayerView>(R.id.imgl2).showImageFromPath(file_path)
        // Same photo with the palm-line contours and centers.
        requireView().findViewById<ImageListLayerView>(R.id.imgl2).setContours(rs.physic_matrix?.palm_line_contours, rs.physic_matrix?.palm_line_centers, numberLabels, onlyShowNumber = false, cropFirst = true)

        // Reset so the line buttons are numbered from 1 again, matching contour indexes from 0.
        i = 0;
        rs.lines_label!!.txt!!.forEach {
            ++i;
            if(context!=null){
                val isT = rs.lines_label!!.is_translated ?: false;
                val btnExpand = NumberRoundBtnView(requireContext());
                btnExpand.setNumberAndTitle(i, it, isT);
                val index = i - 1
                btnExpand.setOnClickListener { v -> onLineLabelClick(btnExpand, this, index, v)}
                requireView().findViewById<FlexboxLayout>(R.id.ll_label2).addView(btnExpand);
            }
        }

        // Every line prediction group is flattened into ll_rs2, which is shown only to purchasers.
        rs.palm_lines!!.forEach{
            if(it.size > 0){
                it.forEach{
                    val isT = it.is_translated ?: false;
                    if(context!=null){
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2).addView(predictItem);
                        }
                    }
                }
            }
        }

        // The four per-line panels are filled only when there are exactly five prediction groups
        // and four line contours. Otherwise imgl2x1 to imgl2x4 stay empty.
        if(rs.palm_lines?.size == 5){
            if(rs.physic_matrix?.palm_line_contours?.size == 4){

                // The panels do not take groups in order. x1 gets contour 0 with group 1, x2
                // contour 1 with group 3, x3 contour 2 with group 0, and x4 contour 3 with group
                // 2, then group 4.
                var rsLine1 = rs.palm_lines!![0];
                var rsLine2 = rs.palm_lines!![1];
                var rsLine3 = rs.palm_lines!![2];
                var rsLine4 = rs.palm_lines!![3];
                var rsLine5 = rs.palm_lines!![4];

                requireView().findViewById<ImageListLayerView>(R.id.imgl2x1).showImageFromPath(file_path)
                // Each detail panel draws a single contour from the line list, picked by its
                // index.
                requireView().findViewById<ImageListLayerView>(R.id.imgl2x1).addContourView(rs.physic_matrix?.palm_line_contours?.get(0), cropFirst = true)
                rsLine2.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false;
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2x1).addView(predictItem);
                        }
                    }
                }

                requireView().findViewById<ImageListLayerView>(R.id.imgl2x2).showImageFromPath(file_path)
                requireView().findViewById<ImageListLayerView>(R.id.imgl2x2).addContourView(rs.physic_matrix?.palm_line_contours?.get(1), cropFirst = true)
                rsLine4.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false;
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2x2).addView(predictItem);
                        }
                    }
                }

                requireView().findViewById<ImageListLayerView>(R.id.imgl2x3).showImageFromPath(file_path)
                requireView().findViewById<ImageListLayerView>(R.id.imgl2x3).addContourView(rs.physic_matrix?.palm_line_contours?.get(2), cropFirst = true)
                rsLine1.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false;
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2x3).addView(predictItem);
                        }
                    }
                }

                requireView().findViewById<ImageListLayerView>(R.id.imgl2x4).showImageFromPath(file_path)
                requireView().findViewById<ImageListLayerView>(R.id.imgl2x4).addContourView(rs.physic_matrix?.palm_line_contours?.get(3), cropFirst = true)
                rsLine3.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false;
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2x4).addView(predictItem);
                        }
                    }
                }
                // The fifth group has no contour of its own and is appended to ll_rs2x4 after the
                // third group.
                rsLine5.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false;
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs2x4).addView(predictItem);
                        }
                    }
                }

            }
        }


        requireView().findViewById<ImageListLayerView>(R.id.imgl3).showImageFromPath(file_path)
        // Mount contours on the same photo; the positional arguments are passed as they stand.
        requireView().findViewById<ImageListLayerView>(R.id.imgl3).setContours(rs.physic_matrix?.palm_mount_contours, rs.physic_matrix?.palm_mount_centers, numberLabels, true, null, 1)

        // Reset again so the mount buttons start at 1.
        i = 0;
        rs.mounts_label!!.txt!!.forEach {
            ++i;
            if(context!=null){
                val isT = rs.mounts_label!!.is_translated ?: false;
                val btnExpand = NumberRoundBtnView(requireContext());
                btnExpand.setNumberAndTitle(i, it, isT);
                val index = i - 1
                btnExpand.setOnClickListener { v -> onMountLabelClick(btnExpand, this, index, v)}
                requireView().findViewById<FlexboxLayout>(R.id.ll_label3).addView(btnExpand);
            }
        }

        // Mount predictions are flattened into ll_rs3, which is shown only to purchasers.
        rs.palm_mounts_lines!!.forEach { items->
            if(items.size > 0){
                items.forEach{
                    if(context!=null){
                        val isT = it.is_translated ?: false
                        val predictItem = PredictItemView(requireContext());
                        if(it.txt !=null){
                            predictItem.bindLabel(it.txt!!, isT);
                            requireView().findViewById<LinearLayout>(R.id.ll_rs3).addView(predictItem);
                        }
                    }
                }
            }
        }


    }

    /**
     * Runs on the main thread. Only an ActionEvent whose action equals "capture_creen" triggers a
     * save; null events and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickEvent(cb: ActionEvent?) {
        if(cb != null && cb.action.equals("capture_creen"))
            saveScreenshot()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickEvent1(cb: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        // Inflate the layout for this fragment
        val vw = inflater.inflate(R.layout.fragment_predict_result3, container, false)
        // Assigned before the view is returned so that saveScreenshot can use it later.
        scrollView = vw.findViewById(R.id.scr_root)
        // Runs translateViews over the whole inflated tree before it is returned.
        translateViews(vw as ViewGroup)
        return vw
    }

    /**
     * Delivered on the main thread while registered; a null result is ignored. onStart follows
     * onViewCreated, so requireView in renderResult finds the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(res: PalmistryRes?) {
        if (res != null) {
            renderResult(res)
        }
    }

    override fun onStart() {
        super.onStart()

        // Registration starts delivery of PalmistryRes and ActionEvent posts to this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // After this call, results and capture actions posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The native ad loads into fl_adplaceholder only when the interstitial flag is set.
        if(AdsSettings.instance.interstitialEnabled) {
            AdHelper.loadNativeAd(requireActivity(), AdsSettings.instance.nativeAdUnitId, requireView().findViewById<ViewGroup>(R.id.fl_adplaceholder))
        }

        // Purchase state is read once per view creation, so a purchase made elsewhere is not
        // reflected until this is called again.
        updatePremiumVisibility();
    }

    /**
     * Shows either each gated result container or its matching upgrade panel, and never both. It
     * covers the line list, the mount list and the four line panels; the finger results in ll_rs1
     * are not gated.
     */
    fun updatePremiumVisibility(){
        var isPurchased = AdsSettings.instance.isProductPurchased;

        if(isPurchased){

            requireView().findViewById<LinearLayout>(R.id.ll_rs2).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premium2).visibility = View.GONE;

            requireView().findViewById<LinearLayout>(R.id.ll_rs3).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premium3).visibility = View.GONE;

            requireView().findViewById<LinearLayout>(R.id.ll_rs2x1).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx1).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x2).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx2).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x3).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx3).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x4).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx4).visibility = View.GONE;
        }
        else{

            requireView().findViewById<LinearLayout>(R.id.ll_rs2).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premium2).visibility = View.VISIBLE;

            requireView().findViewById<LinearLayout>(R.id.ll_rs3).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premium3).visibility = View.VISIBLE;

            requireView().findViewById<LinearLayout>(R.id.ll_rs2x1).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx1).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x2).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx2).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x3).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx3).visibility = View.VISIBLE;
            requireView().findViewById<LinearLayout>(R.id.ll_rs2x4).visibility = View.GONE;
            requireView().findViewById<LinearLayout>(R.id.ll_premiumx4).visibility = View.VISIBLE;

        }

        // Listeners are attached in both states. When the user has purchased, the buttons sit
        // inside hidden panels but keep their listeners.
        requireView().findViewById<Button>(R.id.btn_premium2).setOnClickListener { v -> onPremium2Click(this, v) }
        requireView().findViewById<Button>(R.id.btn_premium3).setOnClickListener { v -> onPremium3Click(this, v) }
        requireView().findViewById<Button>(R.id.btn_premiumx1).setOnClickListener { v -> onPremiumX1Click(this, v) }
        requireView().findViewById<Button>(R.id.btn_premiumx2).setOnClickListener { v -> onPremiumX2Click(this, v) }
        requireView().findViewById<Button>(R.id.btn_premiumx3).setOnClickListener { v -> onPremiumX3Click(this, v) }
        requireView().findViewById<Button>(R.id.btn_premiumx4).setOnClickListener { v -> onPremiumX4Click(this, v) }

    }
}
