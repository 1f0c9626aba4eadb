/*
 * A FlexboxLayout that moves its children onto a new row when a row fills. addChildViews swaps the
 * whole set of tag views at once.
 */
package com.renvodex.android.te2.events.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/**
 * The tags of an event's details, laid out in rows that wrap.
 */
class TagContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FlexboxLayout(context, attrs) {

    init {
        // This is set in init, so wrapping is on for both code and XML inflation through the
        // JvmOverloads constructors.
        flexWrap = FlexWrap.WRAP
    }

    /**
     * Replaces the tags shown with views, in their order.
     */
    fun addChildViews(views: List<View>) {
        // Clearing first detaches views that are already children here, so passing them again does
        // not trip addView's already-has-a-parent error.
        removeAllViews()
        views.forEach { addView(it) }
    }
}
