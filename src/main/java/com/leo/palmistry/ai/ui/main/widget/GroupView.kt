/*
 * Renders one PalmTestItem. It inflates view_group, fills in the title and description, and shows
 * one or two drawable images named by the item's image string. It then appends an OptionView for
 * each option into ll_options. Tapping an image opens ImageFullDialogFragment with the drawable id
 * in its arguments, shown through the hosting AppCompatActivity's fragment manager.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.ImageFullDialogFragment
import com.makeramen.roundedimageview.RoundedImageView
import unnamed.PalmTestItem

class GroupView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    private fun initView() {
        View.inflate(context, R.layout.view_group, this)
    }

    /**
     * Options are appended to ll_options without clearing it first, so each call adds another set.
     */
    fun bindGroup(group: PalmTestItem) {
        val txtTitle = findViewById<TextView>(R.id.txt_tit)
        val txtDes = findViewById<TextView>(R.id.txt_des)

        txtTitle.text = group.title
        txtDes.text = group.description

        // img1 and img2 are only made visible here; with a null image they keep the visibility the
        // layout gives them.
        if (group.image != null) {
            val imgPaths: String = group.image

            // Two drawable names separated by "|"
            if (imgPaths.contains("|")) {
                // For "a|b", img1 shows drawable a and img2 shows drawable b. Any third part after
                // another "|" is ignored.
                val split = imgPaths.split("|")

                // getIdentifier looks the name up among the package's drawables and returns 0 when
                // no drawable of that name exists.
                val imgId1 = resources.getIdentifier(split[0], "drawable", context.packageName)
                val imgId2 = resources.getIdentifier(split[1], "drawable", context.packageName)

                findViewById<RoundedImageView>(R.id.img1).setImageResource(imgId1)
                findViewById<RoundedImageView>(R.id.img2).setImageResource(imgId2)

                findViewById<RoundedImageView>(R.id.img1).visibility = VISIBLE
                findViewById<RoundedImageView>(R.id.img2).visibility = VISIBLE

                findViewById<RoundedImageView>(R.id.img1).setOnClickListener { onFirstImageClick(imgId1, it) }
                findViewById<RoundedImageView>(R.id.img2).setOnClickListener { onSecondImageClick(imgId2, it) }
            } else {
                val imgId = resources.getIdentifier(imgPaths, "drawable", context.packageName)
                findViewById<RoundedImageView>(R.id.img1).setImageResource(imgId)
                findViewById<RoundedImageView>(R.id.img1).visibility = VISIBLE

                findViewById<RoundedImageView>(R.id.img1).setOnClickListener { onSingleImageClick(imgId, it) }
            }
        }

        // A null or empty options list adds no rows.
        if (group.options != null && group.options.size > 0) {
            for (option in group.options) {
                val op = OptionView(context)
                op.bindOption(option)

                findViewById<LinearLayout>(R.id.ll_options).addView(op)
            }
        }
    }

    private fun onFirstImageClick(imageId: Int, view: View) {
        val d = ImageFullDialogFragment()
        val bundle = Bundle()
        bundle.putInt("img_id", imageId)
        d.arguments = bundle
        // The view's context must be an AppCompatActivity for this cast to succeed; the same holds
        // for the other two click handlers.
        d.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    private fun onSecondImageClick(imageId: Int, view: View) {
        val d = ImageFullDialogFragment()
        val bundle = Bundle()
        bundle.putInt("img_id", imageId)
        d.arguments = bundle
        d.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    private fun onSingleImageClick(imageId: Int, view: View) {
        val d = ImageFullDialogFragment()
        val bundle = Bundle()
        bundle.putInt("img_id", imageId)
        d.arguments = bundle
        d.show((context as AppCompatActivity).supportFragmentManager, "Sample Fragment")
    }

    init {
        initView()
    }
}
