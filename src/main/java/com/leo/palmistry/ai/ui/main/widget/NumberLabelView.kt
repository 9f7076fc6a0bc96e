/*
 * Displays a number beside a title, both in the application's regular typeface, using the
 * view_number_label layout that each constructor inflates.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import unnamed.setTranslatedText

class NumberLabelView : LinearLayout {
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
        inflate(context, R.layout.view_number_label, this)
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
        // The number is shown as plain decimal text, while the title goes through
        // setTranslatedText with isTranslated passed straight on. The typeface is reapplied on
        // every call, and both text views must exist in the inflated layout.
        setTranslatedText(label, txtTitle, isTranslated)
    }
}
