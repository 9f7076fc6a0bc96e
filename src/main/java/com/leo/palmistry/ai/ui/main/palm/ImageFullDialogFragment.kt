/*
 * Full-screen dialog that shows one image taken from its arguments. "url" is loaded through
 * Picasso, "img_id" is set as a drawable resource, and otherwise "path" is loaded as a local file.
 * The save and share buttons always read "path", so their panel is hidden for the url and img_id
 * cases.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.leo.palmistry.ai.R
import com.squareup.picasso.Picasso
import java.io.File
import unnamed.saveToGallery
import unnamed.shareImage
import unnamed.translateViews

class ImageFullDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_img_full, container, true)
        (view as ViewGroup).translateViews()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = requireArguments().getString("url")
        // "url" is checked first. If both "url" and "path" are given, the url image is shown and
        // the actions are hidden.
        if (url != null) {
            Picasso.get().load(url).into(requireView().findViewById<ImageView>(R.id.img))
            requireView().findViewById<LinearLayout>(R.id.ll_action).visibility = View.GONE
        } else if (requireArguments().containsKey("img_id")) {
            // A drawable id shows that image; save and share read "path", so they are hidden.
            requireView().findViewById<ImageView>(R.id.img).setImageResource(requireArguments().getInt("img_id"))
            requireView().findViewById<LinearLayout>(R.id.ll_action).visibility = View.GONE
        } else {
            val path = requireArguments().getString("path")
            // One of "url", "img_id" or "path" must be in the arguments. With none, File(null) throws.
            val imageFile = File(path)
            Picasso.get().load(imageFile).into(requireView().findViewById<ImageView>(R.id.img))
        }
        // The listeners are attached in every branch, but they can only be reached in the "path"
        // case, where ll_action stays visible.
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener { v: View? -> saveImage(v) }
        requireView().findViewById<Button>(R.id.btn_share).setOnClickListener { v: View? -> shareImage(v) }
    }

    private fun shareImage(view: View?) {
        val path = requireArguments().getString("path")
        // The path is read again from the arguments rather than from the view, and a missing
        // "path" throws at !!.
        path!!.shareImage(requireContext())
    }

    private fun saveImage(view: View?) {
        val path = requireArguments().getString("path")
        path!!.saveToGallery(requireContext())
        // Save dismisses the dialog afterwards, while share leaves it open.
        dismiss()
    }
}
