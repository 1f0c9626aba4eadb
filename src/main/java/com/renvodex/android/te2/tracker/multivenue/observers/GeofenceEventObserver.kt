/*
 * Reads batches of Play services geofencing events from GeofenceIntentService's shared LiveData.
 * It looks for the first ENTER or DWELL event whose triggering geofences include a place of type
 * "venue", and posts VENUE_ENTER for that id into CurrentVenueIdLiveData. After a match, it posts
 * an empty list back into the same event LiveData. That replaces the consumed batch, so the
 * observer's next call sees no events. Unlike the beacon and GPS observers, it does not compare
 * against the current venue before posting.
 */
package com.renvodex.android.te2.tracker.multivenue.observers

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
import com.google.android.gms.location.GeofencingEvent
import com.renvodex.android.te2.tracker.location.GeofenceIntentService
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.MultiVenuePlace
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition

class GeofenceEventObserver(private val mMultiVenuePlaces: List<MultiVenuePlace>) : Observer<List<GeofencingEvent>> {

    private val mGeofenceEventLiveData: MutableLiveData<List<GeofencingEvent>>

    init {
        this.mGeofenceEventLiveData = GeofenceIntentService.geofenceEventLiveData
    }

    override fun onChanged(geofencingEvents: List<GeofencingEvent>?) {
        if (geofencingEvents != null) {
            Log.d(TAG, "onChanged: geofencingEvents != null")
            // The copy lets clear() work without touching the list the LiveData holds.
            checkVenuesEnteredFromGeofence(ArrayList(geofencingEvents), mMultiVenuePlaces)
        }
    }

    private fun checkVenuesEnteredFromGeofence(geofencingEvents: MutableList<GeofencingEvent>, multiVenuePlaces: List<MultiVenuePlace>) {
        Log.d(TAG, "checkVenuesEnteredFromGeofence: multiVenuePlaces != null && geofencingEvents != null")
        // Exit events are dropped here, so they never end a venue.
        val enterDwellEvents = geofencingEvents.filter { checkIsEnterOrDwell(it) }
        var alreadyEnteredVenue = false
        for (event in enterDwellEvents) {
            for (venuePlace in multiVenuePlaces.filter { it.type == "venue" }) {
                // A place matches when its id equals a geofence requestId. Null
                // triggeringGeofences counts as no match. For example, from events [EXIT(v1),
                // ENTER(v2)], v2 is posted.
                val enterVenue = event.triggeringGeofences?.firstOrNull { it.requestId == venuePlace.id }
                if (enterVenue != null) {
                    Log.d(TAG, "checkVenuesEnteredFromGeofence: entered ${enterVenue.requestId}")

                    val vbTransition = VenueBoundaryTransition.Builder()
                            .setVenueId(enterVenue.requestId)
                            .setBoundaryTransition(VenueBoundaryTransition.VENUE_ENTER)
                            .build()
                    mCurrentVenueIdMutableLiveData.postValue(vbTransition)
                    alreadyEnteredVenue = true
                    // Leaves both loops, so at most one venue is posted per batch.
                    break
                }
            }

            if (alreadyEnteredVenue) break
        }
        // Without a match, the batch stays in the LiveData untouched.
        if (alreadyEnteredVenue) {
            geofencingEvents.clear()
            mGeofenceEventLiveData.postValue(geofencingEvents)
        }
    }

    //if a geofence is triggered, check for dwell or enter events
    private fun checkIsEnterOrDwell(it: GeofencingEvent): Boolean {
        return (it.geofenceTransition == GEOFENCE_TRANSITION_ENTER || it.geofenceTransition == GEOFENCE_TRANSITION_DWELL)
    }

    companion object {

        private const val TAG = "GeofenceEventObserver"

        /**
         * Held in the companion, so every instance shares one reference, read once when the class
         * is initialised.
         */
        private val mCurrentVenueIdMutableLiveData = CurrentVenueIdLiveData.instance
    }

}
