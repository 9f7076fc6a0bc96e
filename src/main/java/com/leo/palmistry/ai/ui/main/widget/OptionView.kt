/*
 * Renders one option group as a self-inflating LinearLayout. bindOption fills the title and
 * images, each image opening ImageFullDialogFragment with its drawable id, and then hands key and
 * options to buildOptions. buildOptions reloads the shared selection string from preferences. It
 * then builds a radio group, image checkbox rows or a checkbox group depending on key, and
 * pre-checks entries whose value is already stored. Every later tap goes through addSelection or
 * removeSelection, which edit LichVanNienApp.instance.userSelected and write it back through
 * saveSelection, so all option views read and write one common list.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.ImageFullDialogFragment
import com.calroren.androidprojects.compoundbuttongroup.CompoundButtonGroup
import com.makeramen.roundedimageview.RoundedImageView
import unnamed.ButtonGroupUtils
import unnamed.OptionGroup
import unnamed.OptionItem
import unnamed.SharedPrefs

/**
 * Shows one OptionGroup: its title, one or two tappable images and its options. Selections from
 * every group share one "|"-joined string in LichVanNienApp.instance.userSelected, saved under
 * "user_selected" on each change.
 */
class OptionView : LinearLayout {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Attaches view_option as children of this view, so the findViewById calls in bindOption
        // and buildOptions find txt_tit, img1, img2 and ll_options among them.
        inflate(context, R.layout.view_option, this)
    }

    fun bindOption(option: OptionGroup) {
        // A null title shows as empty text.
        findViewById<TextView>(R.id.txt_tit).text = option.title ?: ""

        // With a null value no image is touched: visibility and click listeners stay as the layout
        // set them.
        option.value?.let { imageNames ->
            when {
                // Two images: "left|right" gives arr[0] = "left" and arr[1] = "right"; any further
                // parts are ignored.
                imageNames.contains("|") -> {
                    val arr = imageNames.split("|")

                    // getIdentifier returns 0 when no drawable has that name.
                    val img_id1 =
                        context.resources.getIdentifier(arr[0], "drawable", context.packageName)
                    val img_id2 =
                        context.resources.getIdentifier(arr[1], "drawable", context.packageName)

                    val img1 = findViewById<RoundedImageView>(R.id.img1)
                    val img2 = findViewById<RoundedImageView>(R.id.img2)

                    img1.setImageResource(img_id1)
                    img2.setImageResource(img_id2)

                    img1.visibility = View.VISIBLE
                    img2.visibility = View.VISIBLE
                    // Each image opens the full-screen dialog with its own drawable id.
                    img1.setOnClickListener { showImageDialog(img_id1, img1) }
                    img2.setOnClickListener { showSecondImageDialog(img_id2, img2) }
                }

                else -> {
                    // A value without "|" is taken as one drawable name, and only img1 is shown.
                    val img_id = context.resources.getIdentifier(
                        imageNames,
                        "drawable",
                        context.packageName
                    )

                    val img1 = findViewById<RoundedImageView>(R.id.img1)

                    img1.setImageResource(img_id)
                    img1.visibility = View.VISIBLE
                    img1.setOnClickListener { showThirdImageDialog(img_id, img1) }
                }
            }
        }

        buildOptions(option.key, option.options)
    }

    /**
     * Passes the drawable id under "img_id"; the view's context must be an AppCompatActivity,
     * since the cast throws otherwise.
     */
    private fun showImageDialog(img_id: Int, it: View?) {
        val ifd = ImageFullDialogFragment()

        val bundle = Bundle()
        bundle.putInt("img_id", img_id)
        ifd.arguments = bundle

        ifd.show(
            (this.context as AppCompatActivity).supportFragmentManager,
            "Sample Fragment"
        )
    }

    /**
     * Same dialog as showImageDialog, used for the second image.
     */
    private fun showSecondImageDialog(img_id: Int, it: View?) {
        val ifd = ImageFullDialogFragment()

        val bundle = Bundle()
        bundle.putInt("img_id", img_id)
        ifd.arguments = bundle

        ifd.show(
            (this.context as AppCompatActivity).supportFragmentManager,
            "Sample Fragment"
        )
    }

    /**
     * Same dialog again, used in the single-image case.
     */
    private fun showThirdImageDialog(img_id: Int, it: View?) {
        val ifd = ImageFullDialogFragment()

        val bundle = Bundle()
        bundle.putInt("img_id", img_id)
        ifd.arguments = bundle

        ifd.show(
            (this.context as AppCompatActivity).supportFragmentManager,
            "Sample Fragment"
        )
    }

    fun buildOptions(key: String?, options: List<OptionItem>?) {
        // Does nothing when key or options is null; a key other than "one", "img_check" or "multi"
        // adds no widget.
        if (context != null && key != null && options != null) {

            val prefs =
                SharedPrefs.getDefaultPrefs(context)
            // A value counts as selected when it is one of the stored string's "|"-separated
            // parts. Changes carry on from the stored string, which each change saves whole.
            LichVanNienApp.instance.userSelected = prefs.getString("user_selected", "")
            val selectedOptions = LichVanNienApp.instance.userSelected!!.split("|")

            // single option
            if (key == "one") {

                val inflatedLayout =
                    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)?.inflate(
                        R.layout.view_radio,
                        null
                    )

                val cbgroup =
                    (inflatedLayout as ViewGroup).findViewById<CompoundButtonGroup>(R.id.cbtn)

                // valueMap turns a shown label back into its stored value, while labels keeps the
                // display order. A label repeated in options appears twice but maps to the last
                // value given for it.
                val valueMap = HashMap<String, String>()
                val labels = ArrayList<String>()

                // An extra entry at position 0 stores "no_choose", so clearing the choice is still
                // a saved value.
                val title = "Không chọn"
                labels.add(title)
                valueMap[title] = "no_choose"

                for (op in options) {
                    // Each option needs a non-null label and value, or !! throws here.
                    valueMap[op.label!!] = op.value!!
                    labels.add(op.label!!)
                }

                cbgroup.setEntries(labels)

                findViewById<LinearLayout>(R.id.ll_options).addView(inflatedLayout)

                cbgroup.reDraw()

                ButtonGroupUtils.setupGroup(cbgroup)

                // Positions follow labels, the order the entries were set in.
                labels.withIndex()
                    .forEach { val (index, label) = it
                        val value = valueMap[label]!!
                        // checked
                        if (selectedOptions.contains(value))
                            cbgroup.setCheckedPosition(index)
                    }

                // onRadioSelected looks text up in valueMap, so text must be one of the labels.
                cbgroup.setOnButtonSelectedListener { i, text, selected ->
                    onRadioSelected(valueMap, i, text, selected)
                }
            }

            // checkbox options with image
            if (key == "img_check") {

                val layoutLayoutInflater =
                    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)


                // Adds one row per item to ll_options in list order, each row with its own
                // checkbox, label and picture.
                options.forEach { item ->
                    val inflatedImgCheckLayout =
                        layoutLayoutInflater?.inflate(R.layout.view_img_check, null)

                    val btn = (inflatedImgCheckLayout as ViewGroup).findViewById<CheckBox>(R.id.btncheck)
                    val tvtitle = inflatedImgCheckLayout.findViewById<TextView>(R.id.title)
                    val imgcondition = inflatedImgCheckLayout.findViewById<ImageView>(R.id.imgimgcheck)

                    val cth_img_id = context.resources.getIdentifier(item.image, "drawable", context.packageName)

                    tvtitle.text = item.label!!
                    imgcondition.setImageResource(cth_img_id)
                    findViewById<LinearLayout>(R.id.ll_options).addView(inflatedImgCheckLayout)
                    // Pre-checks the row when its value is already stored; the value must be
                    // non-null.
                    if(selectedOptions.contains(item.value!!)){
                        btn.isChecked = true
                    }
                    // A CheckBox toggles before its click listener runs, so the handler reads the
                    // new state.
                    btn.setOnClickListener { onImageCheckClicked(btn,item) }
                    imgcondition.setOnClickListener { showCheckImageDialog(cth_img_id, imgcondition) }
                }
            }

            // multi options
            if(key == "multi"){

                val inflatedLayout =
                    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)?.inflate(
                        R.layout.view_checkbox,
                        null
                    )

                val cbgroup =
                    (inflatedLayout as ViewGroup).findViewById<CompoundButtonGroup>(R.id.cbtn)

                // Keyed by value, so options sharing a value collapse into one entry with the last
                // label. HashMap order is unspecified, so entries need not follow the options'
                // order.
                val labelMap = HashMap<String, String>()

                options.forEach {
                    labelMap[it.value!!] = it.label!!
                }

                cbgroup.setEntries(labelMap)

                findViewById<LinearLayout>(R.id.ll_options).addView(inflatedLayout)

                cbgroup.reDraw()

                ButtonGroupUtils.setupGroup(cbgroup)

                // Positions are counted over the same map's iteration, and an entry is pre-checked
                // when its key, the value, is stored.
                labelMap.entries.withIndex()
                    .forEach { val (index, entry) = it
                        // checked
                        if (selectedOptions.contains(entry.key))
                            cbgroup.setCheckedPosition(index)
                }

                // text is added or removed as it is, with no label lookup, unlike the radio case.
                cbgroup.setOnButtonSelectedListener { i, text, selected ->
                    onMultiSelected(i, text, selected)
                }
            }
        }
    }

    /**
     * Mirrors an image row's checkbox into the stored string: checked appends the item's value,
     * and unchecked removes every copy of it.
     */
    private fun onImageCheckClicked(btn: CheckBox, attr: OptionItem) {
        // Is the view now checked?
        val checked = btn.isChecked

        if(checked) {
            addSelection(attr.value!!)
        }else{
            removeSelection(attr.value!!)
        }
    }

    /**
     * Same dialog, for an image checkbox row's picture.
     */
    private fun showCheckImageDialog(cth_id: Int, imgcondition: ImageView) {
        val ifd = ImageFullDialogFragment()

        val bundle = Bundle()
        bundle.putInt("img_id", cth_id)
        ifd.arguments = bundle

        ifd.show(
            (this.context as AppCompatActivity).supportFragmentManager,
            "Sample Fragment"
        )
    }

    /**
     * After a selection exactly one value of this group stays stored. It removes every value in
     * map, no_choose included, then appends the chosen label's value. Example: stored "x|a1" with
     * group {no_choose, a1, a2}; picking a2's label gives "x", then "x|a2". Deselect events are
     * ignored. Each removal saves, so preferences are written once per entry plus once for the
     * add.
     */
    private fun onRadioSelected(
        map: HashMap<String, String>,
        i: Int,
        text: String,
        selected: Boolean
    ) {
        if (selected) {
            map.entries.forEach {
                removeSelection(it.value)
            }
            // text must be a label key in map, or !! throws.
            val value = map[text]!!
            addSelection(value)
        }
    }

    private fun onMultiSelected(i: Int, text: String, selected: Boolean) {
        if (selected) {
            addSelection(text)
        } else {
            removeSelection(text)
        }
    }

    /**
     * Appends with "|" unless the string is null or empty, in which case the value becomes the
     * whole string: empty plus "b" gives "b", and "a" plus "b" gives "a|b". There is no duplicate
     * check, so adding "a" to "a" gives "a|a", and removeSelection later drops both copies.
     */
    fun addSelection(selected: String) {
        if (LichVanNienApp.instance.userSelected != null && LichVanNienApp.instance.userSelected != "") {
            LichVanNienApp.instance.userSelected =
                LichVanNienApp.instance.userSelected + "|" + selected
        } else {
            LichVanNienApp.instance.userSelected = selected
        }

        saveSelection()
    }

    /**
     * Removes every "|"-separated part equal to the value, leaving other values that contain it.
     * For example, "a|b|c" without "b" becomes "a|c", "a" alone becomes "", and "ab|a" without "a"
     * becomes "ab".
     */
    fun removeSelection(selected: String) {
        if (LichVanNienApp.instance.userSelected != null) {
            LichVanNienApp.instance.userSelected =
                LichVanNienApp.instance.userSelected?.split("|")?.filter { it != selected }?.joinToString("|")
        }
        saveSelection()
    }

    /**
     * buildOptions reads the same key back at its start, so a view built later sees every change
     * saved so far.
     */
    fun saveSelection() {
        val prefs = SharedPrefs.getDefaultPrefs(context)
        SharedPrefs.putValue(prefs, "user_selected", LichVanNienApp.instance.userSelected)
    }
}
