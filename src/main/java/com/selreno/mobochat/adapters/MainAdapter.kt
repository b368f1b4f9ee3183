/*
 * Supplies the two pages of a tabbed pager. Position 0 is the personal page, and every other
 * position is the chat room list.
 */
package com.selreno.mobochat.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.selreno.mobochat.fragments.OpenChannelListFragment
import com.selreno.mobochat.fragments.PersonalFragment

class MainAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {
    private val PAGE_COUNT = 2
    /**
     * Titles are indexed by position and must stay in the same order as the pages built in
     * getItem.
     */
    private val tabTitles = arrayOf("Personal", "Chat Rooms")

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) PersonalFragment.newInstance() else OpenChannelListFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
}
