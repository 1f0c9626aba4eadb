/*
 * Both factories make the same view. The location one also enables clicks and focus, so it can
 * take taps and keyboard focus.
 */
package com.renvodex.android.te2.events.view

import android.content.Context
import com.renvodex.te2.core.CustomTagView2

/**
 * A tag on the event details: an attribute of the event, or its location, which can be tapped.
 */
class EventsDetailTagView(context: Context) : CustomTagView2(context) {

    companion object {
        fun createTagView(context: Context) = EventsDetailTagView(context)

        fun createLocationTagView(context: Context) = EventsDetailTagView(context).apply {
            isClickable = true
            isFocusable = true
        }
    }
}
