package com.renvodex.android.te2.tracker.system.location

/**
 * Which location providers are on. isEnabled tells whether this provider is on in a given state.
 */
enum class LocationState {
    STATE_LOCATION_MODE_OFF,
    STATE_GPS_PROVIDER,
    STATE_NETWORK_PROVIDER,
    STATE_LOCATION_GPS_AND_NETWORK;

    fun isEnabled(state: LocationState): Boolean =
        state == this || (state == STATE_LOCATION_GPS_AND_NETWORK && this != STATE_LOCATION_MODE_OFF)
}
