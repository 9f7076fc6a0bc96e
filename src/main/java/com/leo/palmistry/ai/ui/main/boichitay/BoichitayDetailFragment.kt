/*
 * Inflates the boichitay detail layout as the fragment's view and, once that view exists, applies
 * the app-wide bold typeface to its date label.
 */
package com.leo.palmistry.ai.ui.main.boichitay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R

class BoichitayDetailFragment : Fragment() {

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_boichitay_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The date label uses the shared bold typeface.
        requireView().findViewById<TextView>(R.id.txt_ngaythang)
            .setTypeface(LichVanNienApp.instance.boldTypeface)
    }
}
