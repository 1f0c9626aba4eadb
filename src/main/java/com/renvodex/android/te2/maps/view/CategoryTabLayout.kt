/*
 * Tab strip that builds one icon tab per category and shows its selection indicator only once a
 * tab has been selected. Setting categories rebuilds all tabs from each category's icon id. The
 * internal listener, re-added whenever listeners are cleared, switches the indicator from
 * transparent to the themed color.
 */
package com.renvodex.android.te2.maps.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.google.android.material.tabs.TabLayout
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.util.ImageUtils
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.model.Category

class CategoryTabLayout : TabLayout {

    /**
     * A category gets no tab when it has no icon id or when loadDrawable returns null, so tab
     * positions can differ from list indices. Setting null keeps the existing tabs.
     */
    var categories: List<Category>? = null
        set(value) {
            value?.filterNotNull()?.run {
                setTabIcons(mapNotNull { category ->
                    category.icon?.id?.let { imageUrl ->
                        ImageUtils.loadDrawable(context, imageUrl)
                    }
                })
            }
            field = value
        }

    @ColorInt internal var tabIndicatorColor = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    internal fun init() {
        addOnTabSelectedListener(tabSelectedListener)
        setSelectedTabIndicatorColor(Color.TRANSPARENT)
        tabIndicatorColor = ContextCompat.getColor(context, R.color.tab_indicator_color)
    }

    /**
     * Re-adds the internal listener, so clearing listeners cannot stop the indicator from
     * appearing on selection.
     */
    override fun clearOnTabSelectedListeners() {
        super.clearOnTabSelectedListeners()
        addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * Glide loads each pair's first value and shows the second as placeholder and on error. Tabs
     * are added unselected, so the indicator stays transparent.
     */
    private fun setTabIcons(icons: List<Pair<String, Drawable>>) {
        removeAllTabs()
        icons.forEach { icon ->
            val categoryTabView = CategoryTabView(context)
            GlideApp.with(context)
                .load(icon.first).placeholder(icon.second).error(icon.second)
                .into(categoryTabView) // setTabIcons inserts images before the categories are set
            val newTab = newTab().setCustomView(categoryTabView)
            addTab(newTab, false)
            categoryTabView.isSelected = false
        }
    }

    internal var tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: Tab) {
            setSelectedTabIndicatorColor(tabIndicatorColor)
        }

        override fun onTabUnselected(tab: Tab) {}

        override fun onTabReselected(tab: Tab) {}
    }
}
