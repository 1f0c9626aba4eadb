/*
 * Wraps TabLayout so that callers set tab titles from a list and receive one position callback for
 * both selection and reselection.
 */
package io.te2.poi.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * Tabs titled by sub-category; reports the selected tab's position.
 */
class SubCategoryTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    interface SimpleTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    /**
     * Null until set, and selections made before then go unreported.
     */
    private var simpleTabSelectedListener: SimpleTabSelectedListener? = null

    init {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                simpleTabSelectedListener?.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: Tab) {}

            override fun onTabReselected(tab: Tab) {
                // Reselection is reported too, so tapping the current tab fires the callback
                // again.
                simpleTabSelectedListener?.onTabSelected(tab.position)
            }
        })
    }

    fun setTitles(titles: List<String>) {
        removeAllTabs()
        // Tabs are added without being selected, so after setTitles no tab is selected until the
        // caller or the user picks one.
        titles.forEach { addTab(newTab().setText(it), false) }
    }

    fun setSimpleTabSelectedListener(listener: SimpleTabSelectedListener) {
        simpleTabSelectedListener = listener
    }
}
