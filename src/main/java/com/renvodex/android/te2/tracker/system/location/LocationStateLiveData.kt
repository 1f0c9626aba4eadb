/*
 * Publishes which location providers are on as a LocationState to observers of this LiveData.
 * Activation registers a LocationStateReceiver built around this instance for provider-change
 * broadcasts and reads the current state at once, and deactivation unregisters it. The companion
 * hands out one shared instance held only weakly, so a new one is built once the old one is
 * collected.
 */
package com.renvodex.android.te2.tracker.system.location

import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

class LocationStateLiveData private constructor(private val mContext: Context) : MutableLiveData<LocationState>() {

    private var mLocationStateReceiver: LocationStateReceiver? = null

    /**
     * Maps the two provider flags to a state. For example, GPS on and network off gives
     * STATE_GPS_PROVIDER. If a lookup throws, any flag not yet read stays false.
     */
    internal fun updateLocation(context: Context) {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (gps_enabled && network_enabled) {
            value = LocationState.STATE_LOCATION_GPS_AND_NETWORK
        } else if (gps_enabled) {
            value = LocationState.STATE_GPS_PROVIDER
        } else if (network_enabled) {
            value = LocationState.STATE_NETWORK_PROVIDER
        } else {
            value = LocationState.STATE_LOCATION_MODE_OFF
        }
    }

    override fun onActive() {
        super.onActive()
        mLocationStateReceiver = LocationStateReceiver(this)
        val filter = IntentFilter()
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        mContext.registerReceiver(mLocationStateReceiver, filter)
        // Reads the state now, because the receiver only hears changes that come later.
        updateLocation(mContext)
    }

    override fun onInactive() {
        super.onInactive()
        mContext.unregisterReceiver(mLocationStateReceiver)
    }

    companion object {

        private var sLocationStateLiveData: WeakReference<LocationStateLiveData>? = null

        fun getInstance(context: Context): LocationStateLiveData {
            var liveData = sLocationStateLiveData?.get()
            if (liveData == null) {
                // The context given here is kept, and the contexts of later callers are ignored
                // while this instance lives.
                sLocationStateLiveData = WeakReference(LocationStateLiveData(context))
                liveData = sLocationStateLiveData?.get()!!
            }
            return liveData
        }
    }
}
