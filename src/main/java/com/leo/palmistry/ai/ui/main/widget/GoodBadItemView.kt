/*
 * A row view that inflates view_good_bad into itself on construction. Through bindData it shows a
 * string beside a blue dot icon, using the app's regular typeface.
 */
package com.leo.palmistry.ai.ui.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R

class GoodBadItemView : LinearLayout {
    /**
     * Every constructor goes through the init block, so the layout is inflated before bindData can
     * find its children.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    private fun initView() {
        View.inflate(context, R.layout.view_good_bad, this)
    }

    fun bindData(rs: String) {
        val img: ImageView = findViewById(R.id.img_icon)
        val txtTitle: TextView = findViewById(R.id.txt_tit)
        val txtDes: TextView = findViewById(R.id.txt_des)

        // Only the title receives the text. The description keeps whatever the layout gives it,
        // though both get the regular typeface.
        txtTitle.text = rs
        img.setImageResource(R.drawable.dot_blue)

        txtTitle.typeface = LichVanNienApp.instance.regularTypeface
        txtDes.typeface = LichVanNienApp.instance.regularTypeface
    }

    init {
        initView()
    }
}
