/*
 * Unwraps each delivered Event; a null event, already handled content or null content never
 * reaches the callback.
 */
package com.renvodex.te2.core.livedata

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s that calls [onEventUnhandledContent] only for content not handled
 * yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.contentIfNotHandled?.let { onEventUnhandledContent(it) }
    }
}
