/*
 * Receives geofencing broadcasts on the IntentService worker thread and forwards the results to
 * the shared GeofenceRepository singleton. Each non-null event is first appended to a process-wide
 * list, which is then republished through geofenceEventLiveData. An error event posts only its
 * status-code text to the repository and stops there. Otherwise the transition type, the
 * triggering geofence ids and the triggering location go into a GeofenceAction, and one transition
 * event is posted per id when the type is enter, exit or dwell.
 */
package com.renvodex.android.te2.tracker.location

import android.app.IntentService
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

class GeofenceIntentService : IntentService(TAG) {

    companion object {
        private const val TAG = "GeofenceIntentService"
        const val EXTRA_GEOFENCE_ERROR_MESSAGE = "extra-geofence-error-message"

        @JvmStatic
        val geofenceEventLiveData = MutableLiveData<List<GeofencingEvent>>()

        /**
         * This list lives in the companion, so it collects events across intents and service
         * instances for the life of the process; geofenceEventLiveData is given this same list
         * object each time.
         */
        private val GEOFENCING_EVENT_ARRAY_LIST = mutableListOf<GeofencingEvent>()
    }

    private var geofenceRepository = GeofenceRepository.instance


    override fun onHandleIntent(intent: Intent?) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent ?: return)
        Log.d(TAG, "onHandleIntent: $geofencingEvent")
        geofencingEvent ?: return

        val geofencingEventList = GEOFENCING_EVENT_ARRAY_LIST
        geofencingEventList.add(geofencingEvent)
        geofenceEventLiveData.postValue(geofencingEventList)

        val geofenceAction = GeofenceAction()

        geofenceAction.hasError = geofencingEvent.hasError()
        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            geofenceAction.errorMessage = errorMessage
            geofenceRepository.postGeofenceError(errorMessage)
            return
        } else {
            geofenceAction.transitionType = geofencingEvent.geofenceTransition
            geofenceAction.id = getTriggeringGeofences(geofencingEvent.triggeringGeofences)
            geofenceAction.latitude = geofencingEvent.triggeringLocation!!.latitude
            geofenceAction.longitude = geofencingEvent.triggeringLocation!!.longitude
            geofenceAction.accuracy = geofencingEvent.triggeringLocation!!.accuracy
        }
        // Ids are only set on the non-error path. An empty trigger list yields an empty ArrayList,
        // which isNullOrEmpty also rejects, so nothing is posted for it. Each id gets its own
        // event, and all of them carry the same location.
        if (!(geofenceAction.id).isNullOrEmpty() && (geofenceAction.transitionType == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceAction.transitionType == Geofence.GEOFENCE_TRANSITION_EXIT || geofenceAction.transitionType == Geofence.GEOFENCE_TRANSITION_DWELL)) {
            geofenceAction.id?.let {
                for (geofenceId in it) {
                    geofenceRepository.postGeofenceTransitionEvent(geofenceId, geofenceAction.transitionType,
                            geofenceAction.latitude, geofenceAction.longitude, geofenceAction.accuracy)
                }
            }
        }
    }

    /**
     * Maps each Geofence to its requestId and keeps their order. A null list returns null rather
     * than an empty list.
     */
    private fun getTriggeringGeofences(triggeringGeofences: List<Geofence>?): ArrayList<String>? {
        triggeringGeofences ?: return null
        val geofenceIds = arrayListOf<String>()
        for (geofence in triggeringGeofences) {
            geofenceIds.add(geofence.requestId)
        }
        return geofenceIds
    }
}
