/*
 * Rebuilds its tabs from scratch on every setTabTitles call.
 */
package com.renvodex.android.te2.events.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.renvodex.android.te2.events.R

/**
 * The Today / Trending tabs of the events list.
 */
class EventsTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TabLayout(context, attrs) {

    /**
     * Sets the tabs: Today, then Trending when showTrending. titles, when given, name them instead.
     */
    fun setTabTitles(showTrending: Boolean, titles: List<String>?) {
        val names = titles ?: listOf(context.getString(R.string.events_tab_today), context.getString(R.string.events_tab_trending))
        // Clearing first stops repeated calls from piling up tabs.
        removeAllTabs()
        addTab(newTab().setText(names[0]))
        // titles must have at least one entry. With only one, the trending tab is left out even
        // when showTrending is true.
        if (showTrending && names.size > 1) {
            addTab(newTab().setText(names[1]))
        }
    }
}
