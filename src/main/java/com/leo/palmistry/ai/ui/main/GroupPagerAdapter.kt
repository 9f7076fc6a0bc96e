/*
 * Turns a list of PalmGroup into pager pages in list order: the page count equals the list size,
 * each title is the group's title, and each page is a PlaceholderFragment built from that group.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import unnamed.PalmGroup

class GroupPagerAdapter(private val context: Context, fm: FragmentManager, private val groups: List<PalmGroup>): FragmentPagerAdapter(fm) {
    override fun getPageTitle(position: Int): CharSequence? {
        return groups[position].title
    }

    override fun getItem(position: Int): Fragment {
        return PlaceholderFragment.newInstance(groups[position])
    }

    override fun getCount(): Int {
        return groups.size
    }

}
