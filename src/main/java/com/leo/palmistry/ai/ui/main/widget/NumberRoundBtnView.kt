/*
 * Round button showing a number and a title that can be flipped between a selected and an
 * unselected look. setNumberAndTitle fills the texts the same way as the label view.
 * toggleSelected swaps the backgrounds of ll_bg and txt_number according to a private flag.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import unnamed.setTranslatedText

class NumberRoundBtnView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_number_round_btn, this)
    }

    fun setNumberAndTitle(
            number: Int,
            label: String,
            isTranslated: Boolean) {
        val txtNumber = findViewById<TextView>(R.id.txt_number)
        val txtTitle = findViewById<TextView>(R.id.txt_tit)
        txtNumber.typeface = LichVanNienApp.instance.regularTypeface
        txtTitle.typeface = LichVanNienApp.instance.regularTypeface
        txtNumber.text = number.toString()
        setTranslatedText(label, txtTitle, isTranslated)
    }

    /**
     * Starts true, so until the first toggle the look comes from the layout itself. The first
     * toggleSelected call switches to the unselected drawables.
     */
    private var selected = true
    fun toggleSelected() {
        selected = !selected
        // The flag is flipped before the views are touched, so if applying the backgrounds throws,
        // the exception is printed and the flag stays changed.
        try {
            val llBG = findViewById<View>(R.id.ll_bg)
            val txtNumber = findViewById<View>(R.id.txt_number)

            if (selected) {
                llBG.setBackgroundResource(R.drawable.round_btn_outline_selected)
                txtNumber.setBackgroundResource(R.drawable.dot_blue1)
            } else {
                llBG.setBackgroundResource(R.drawable.round_btn_outline)
                txtNumber.setBackgroundResource(R.drawable.dot_gray)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
