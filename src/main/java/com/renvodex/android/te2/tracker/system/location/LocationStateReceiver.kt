package com.renvodex.android.te2.tracker.system.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Re-reads the providers into the live data on each PROVIDERS_CHANGED broadcast.
 */
class LocationStateReceiver(private val liveData: LocationStateLiveData) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        liveData.updateLocation(context)
    }
}
