/*
 * Registers with the tracker at construction. It turns venue entry and exit into one in-venue
 * flag, pushes it to every venue-aware module and the application, then mirrors the event to
 * analytics. Bluetooth and network changes go to analytics only. Nullable modules are skipped when
 * absent, so the listener also works without season pass, tickets or analytics.
 */
package io.te2.defaults

import android.app.Application
import biz.te2.seasonpasses.SeasonPassModule
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.tracker.TrackerEventListener
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.user.UserModule
import io.te2.defaults.analytics.DefaultGoogleAnalytics
import io.te2.poi.PoiModuleRepository
import io.te2.tickets.TicketsConfig
import io.te2.tickets.TicketsModule
import te2.io.commerce.CommerceModule
import te2.io.userpreferences.UserPreferencesModule

/**
 * Hears the tracker's venue entry and exit and hands the in-venue state to every module that
 * keeps one, and the tracker's events to analytics. Registers itself with the tracker.
 */
class DefaultsTrackerEventListener(
    private val application: Application,
    private val mapsModule: MapsModule,
    private val userModule: UserModule?,
    private val googleAnalytics: DefaultGoogleAnalytics?,
    trackerModule: TrackerModule,
    private val commerceModule: CommerceModule,
    private val events2Module: Events2Module,
    private val userPreferencesModule: UserPreferencesModule,
    private val seasonPassModule: SeasonPassModule?,
    private val ticketsModule: TicketsModule?
) : TrackerEventListener {

    /**
     * The last state reported by the tracker; false until the first entry.
     */
    var isInVenue = false
        private set

    init {
        // Constructor properties and isInVenue are set before this init block runs, so a callback
        // that arrives during registration already finds every module in place.
        trackerModule.setTrackerEventListener(this)
    }

    override fun venueEntered(venueId: String) {
        // Modules are updated before analytics hears of the change.
        setInVenue(true, venueId)
        googleAnalytics?.venueEntered(venueId)
    }

    override fun venueExited(venueId: String) {
        setInVenue(false, venueId)
        googleAnalytics?.venueExited(venueId)
    }

    override fun bluetoothAccessChanged(enabled: Boolean) {
        googleAnalytics?.bluetoothAccessChanged(enabled)
    }

    override fun networkAccessChanged(enabled: Boolean) {
        googleAnalytics?.networkAccessChanged(enabled)
    }

    /**
     * Updates go out in a fixed order ending with the application, which must be a BaseApplication
     * or the cast throws.
     */
    private fun setInVenue(inVenue: Boolean, venueId: String) {
        isInVenue = inVenue
        DefaultsModule.instance.setInVenue(inVenue, venueId)
        PoiModuleRepository.setInVenue(inVenue, venueId)
        mapsModule.mapsModuleRepository.setInVenue(inVenue, venueId)
        events2Module.setInVenue(inVenue, venueId)
        commerceModule.setInVenue(inVenue, venueId)
        userPreferencesModule.setInVenue(inVenue, venueId)
        seasonPassModule?.setInVenue(inVenue, venueId)
        // Tickets state lives in TicketsConfig and is updated only when the tickets module exists.
        if (ticketsModule != null) TicketsConfig.setInVenue(inVenue, venueId)
        (application as BaseApplication).setInVenue(inVenue, venueId)
    }
}
