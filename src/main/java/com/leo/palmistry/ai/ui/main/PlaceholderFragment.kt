/*
 * Shows one PalmGroup in a tab. The factory serialises the group to JSON in the fragment
 * arguments, onCreate parses it back, and onViewCreated hands it to the GroupView in the inflated
 * layout.
 */
package com.leo.palmistry.ai.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.widget.GroupView
import unnamed.PalmGroup

class PlaceholderFragment : Fragment() {

    companion object FragmentFactory {

        fun newInstance(group: PalmGroup): PlaceholderFragment {
            val fragment = PlaceholderFragment()
            val args = Bundle()
            val s = Gson().toJson(group)
            // The group goes into the arguments because the fragment manager keeps them when it
            // recreates the fragment, so the group survives recreation.
            args.putString("group_data", s)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var group: PalmGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json = arguments?.getString("group_data")
        group = Gson().fromJson(json, PalmGroup::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_palmtest_tab, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val groupView = this.view?.findViewById<GroupView>(R.id.palm_group)
        // The group is assigned in onCreate, which runs before onViewCreated, so the lateinit
        // property is already set here.
        groupView!!.bindGroup(group)
    }
}
