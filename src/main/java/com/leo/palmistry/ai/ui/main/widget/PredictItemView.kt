/*
 * Shows one prediction line: bindLabel gives the number and title views the app's regular
 * typeface, then passes the label and the isTranslated flag to setTranslatedText to fill the
 * title.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import unnamed.setTranslatedText

class PredictItemView : LinearLayout {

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
        inflate(context, R.layout.view_predict_item, this)
    }

    fun bindLabel(label: String, isTranslated: Boolean) {
        val txtNumber = findViewById<TextView>(R.id.txt_number)
        val txtTitle = findViewById<TextView>(R.id.txt_tit)

        txtNumber.typeface = LichVanNienApp.instance.regularTypeface
        txtTitle.typeface = LichVanNienApp.instance.regularTypeface

        // The number view is only restyled here; this method never sets its text.
        setTranslatedText(label, txtTitle, isTranslated)
    }
}
