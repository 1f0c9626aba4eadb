/*
 * Supplies the fragments for the event list tabs of a pager: position 0 shows today's events and
 * position 1 shows trending events. The tab count comes from the constructor, and any other
 * position throws.
 */
package com.renvodex.android.te2.events.adapter

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.renvodex.android.te2.events.fragment.TodayEventsListFragment
import com.renvodex.android.te2.events.fragment.TrendingEventsListFragment

class EventsPagerAdapter(fm: FragmentManager, private val mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TodayEventsListFragment()
            1 -> TrendingEventsListFragment()
            else -> throw IllegalArgumentException("argument must be 0 or 1")
        }
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }

    /**
     * Ignores the saved state, so no fragment state is restored through this adapter.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
}
