/*
 * Shows a pro-version notice in a dialog that its exit button closes. onCreateView makes the
 * dialog window transparent and untitled, and onViewCreated wires the button once the layout
 * exists.
 */
package com.leo.palmistry.ai.ui.main.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.leo.palmistry.ai.R

class ProVersionAlertDialogFragment() : DialogFragment() {

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_pro_version, container, false)
        // Guarded because the dialog or its window can be absent; a zero color is fully
        // transparent, so only the inflated layout's own background shows.
        if (getDialog() != null && getDialog()!!.getWindow() != null) {
            getDialog()!!.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
            getDialog()!!.getWindow()?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return root
    }

    private fun dismissDialog(view: View) {
        this.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnExit: Button = requireView().findViewById(R.id.btn_exit)
        btnExit.setOnClickListener { view -> dismissDialog(view) }
    }
}
