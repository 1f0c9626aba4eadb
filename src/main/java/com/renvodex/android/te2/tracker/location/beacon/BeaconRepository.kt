package com.renvodex.android.te2.tracker.location.beacon

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.model.BeaconInfo
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

/**
 * The beacons the app sees, from AltBeacon's monitoring and ranging: the registered beacons
 * entered and left (BeaconTracker), beacons newly in range, and watchers over a set of beacons.
 */
class BeaconRepository private constructor(context: Context) {

    private val beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(context.applicationContext)

    private val onBeaconEnteredMutableLiveData = MutableLiveData<BeaconInfo>()
    val onBeaconEnteredLiveData: LiveData<BeaconInfo> = onBeaconEnteredMutableLiveData

    private val onBeaconExitedMutableLiveData = MutableLiveData<BeaconInfo>()
    val onBeaconExitedLiveData: LiveData<BeaconInfo> = onBeaconExitedMutableLiveData

    private val observedBeaconMutableLiveData = MutableLiveData<BeaconInfo?>()
    val observedBeaconLiveData: LiveData<BeaconInfo?> = observedBeaconMutableLiveData

    internal fun postBeaconEntered(beaconInfo: BeaconInfo) = onBeaconEnteredMutableLiveData.postValue(beaconInfo)

    internal fun postBeaconExited(beaconInfo: BeaconInfo) = onBeaconExitedMutableLiveData.postValue(beaconInfo)

    internal fun postBeaconObserved(beaconInfo: BeaconInfo) = observedBeaconMutableLiveData.postValue(beaconInfo)

    /**
     * While observed, monitors one region per uuid and major of [beaconInfos] (any minor) and holds
     * the beacon infos whose region the device is in.
     */
    fun createBeaconWatcherLiveData(beaconInfos: List<BeaconInfo>): LiveData<Set<BeaconInfo>> =
            object : LiveData<Set<BeaconInfo>>(), MonitorNotifier {
                private val regions = beaconInfos.groupBy {
                    Region("watch-${it.proximityUUID}-${it.major}", Identifier.parse(it.proximityUUID),
                            Identifier.fromInt(it.major), null)
                }
                private val inside = LinkedHashSet<BeaconInfo>()

                override fun onActive() {
                    beaconManager.addMonitorNotifier(this)
                    regions.keys.forEach { beaconManager.startMonitoring(it) }
                }

                override fun onInactive() {
                    regions.keys.forEach { beaconManager.stopMonitoring(it) }
                    beaconManager.removeMonitorNotifier(this)
                }

                override fun didEnterRegion(region: Region) {
                    val beaconInfo = regions[region] ?: return
                    inside.addAll(beaconInfo)
                    postValue(LinkedHashSet(inside))
                }

                override fun didExitRegion(region: Region) {
                    val beaconInfo = regions[region] ?: return
                    inside.removeAll(beaconInfo)
                    postValue(LinkedHashSet(inside))
                }

                override fun didDetermineStateForRegion(state: Int, region: Region) {
                    if (state == MonitorNotifier.INSIDE) didEnterRegion(region) else didExitRegion(region)
                }
            }

    companion object {
        private var sBeaconRepository: BeaconRepository? = null

        @Synchronized
        fun getInstance(context: Context): BeaconRepository {
            return sBeaconRepository ?: BeaconRepository(context).also { sBeaconRepository = it }
        }
    }
}
