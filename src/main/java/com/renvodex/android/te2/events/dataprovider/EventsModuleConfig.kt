/*
 * A plain mutable holder. Only baseSettings has no default, so it must be set before it is read,
 * or Kotlin throws UninitializedPropertyAccessException.
 */
package com.renvodex.android.te2.events.dataprovider

import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * What the host hands the events module at init: the shared settings, how many days of events to
 * fetch, the image base URL and the category icons.
 */
class EventsModuleConfig {
    lateinit var baseSettings: BaseModuleConfig
    var hasPromotedEvents: Boolean = false
    var eventsModuleInteractor: EventsModuleInteractor? = null
    var dayLimit: Int = 14
    var thumborFullURL: String = ""
    var eventFilters: HashMap<String, Int> = hashMapOf()
}
