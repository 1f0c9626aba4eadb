/*
 * Turns each set of detected beacons into venue entries, using each beacon's id as the venue id.
 * Every beacon is passed to TrackerModule, and a VENUE_ENTER transition is posted into the shared
 * CurrentVenueIdLiveData singleton unless its current value already records entry into that venue.
 * Because postValue is applied later on the main thread, value read inside the loop does not see
 * posts made earlier in the same loop. When several posts arrive before then, only the last is
 * delivered.
 */
package com.renvodex.android.te2.tracker.multivenue.observers

import android.util.Log
import androidx.lifecycle.Observer
import com.renvodex.android.te2.tracker.TrackerModule
import com.renvodex.android.te2.tracker.multivenue.CurrentVenueIdLiveData
import com.renvodex.android.te2.tracker.multivenue.VenueBoundaryTransition
import com.renvodex.te2.core.model.BeaconInfo

class BeaconSetObserver : Observer<Set<BeaconInfo>> {
    private val mCurrentVenueIdMutableLiveData: CurrentVenueIdLiveData

    init {
        mCurrentVenueIdMutableLiveData = CurrentVenueIdLiveData.instance
    }

    override fun onChanged(beaconInfos: Set<BeaconInfo>?) {
        // A null or empty set changes nothing.
        if (beaconInfos != null && !beaconInfos.isEmpty()) {
            for (beaconInfo in beaconInfos) {
                val venueId = beaconInfo.id
                // Built for every beacon, even when the check below skips posting it.
                val vbTransition = VenueBoundaryTransition.Builder()
                        .setVenueId(venueId)
                        .setBoundaryTransition(VenueBoundaryTransition.VENUE_ENTER)
                        .build()

                val trackerModule = TrackerModule.instance
                if (trackerModule != null) {
                    // The tracker is told about every beacon, whether or not a transition is
                    // posted.
                    trackerModule.onBeaconEntered(beaconInfo)
                } else {
                    Log.w(TAG, "onChanged: trackerModule is null")
                }
                val currentVenueTransition = mCurrentVenueIdMutableLiveData.value
                // With the current value set to enter "A" and beacons "A" and "B" in the set, "A"
                // is skipped and "B" is posted.
                if (currentVenueTransition == null || currentVenueTransition.venueId != venueId || currentVenueTransition.boundaryTransition != VenueBoundaryTransition.VENUE_ENTER) {
                    Log.d(TAG, "onChanged: beacon getID/venue entering venue = $venueId")
                    mCurrentVenueIdMutableLiveData.postValue(vbTransition)
                }
            }
        }
    }

    companion object {

        private const val TAG = "BeaconSetObserver"
    }

}
