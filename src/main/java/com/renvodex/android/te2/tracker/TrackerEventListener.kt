/*
 * Venue calls carry the venue's id; access calls carry the new state, true when enabled.
 */
package com.renvodex.android.te2.tracker

/**
 * What the app hears from the tracker: venue entry and exit, and changes of Bluetooth and network
 * access.
 */
interface TrackerEventListener {
    fun venueEntered(venueId: String)

    fun venueExited(venueId: String)

    fun bluetoothAccessChanged(enabled: Boolean)

    fun networkAccessChanged(enabled: Boolean)
}
