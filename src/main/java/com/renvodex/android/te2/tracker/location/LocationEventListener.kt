package com.renvodex.android.te2.tracker.location

/**
 * Hears the venue entries and exits that the location tracker finds.
 */
interface LocationEventListener {
    fun venueEntered(venueId: String)

    fun venueExited(venueId: String)
}
