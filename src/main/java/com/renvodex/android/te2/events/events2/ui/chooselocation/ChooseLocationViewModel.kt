/*
 * Loads points of interest by id and pairs each one with its distance from the device's last known
 * location, exposing the results and the user's pick as LiveData. Setting poiIds starts two
 * coroutines on the main dispatcher: one fills the plain POI list and one fills the
 * distance-sorted list. Both are children of job, so onCleared cancels any that are still running.
 * A failure in either load publishes an empty list instead of throwing.
 */
package com.renvodex.android.te2.events.events2.ui.chooselocation

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.android.te2.events.events2.Events2Repository
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ChooseLocationViewModel : ViewModel(), CoroutineScope {
    /**
     * Setting null only stores the value. A non-null array starts both loads every time it is set,
     * even when the ids are the same.
     */
    var poiIds: Array<String>? = null
        set(value) {
            field = value
            value?.let {
                val poiIdList = it.toList()
                getPoisByIds(poiIdList)
                updatePoiWithDistancesLiveData(poiIdList)
            }
        }

    val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    internal val poiListMutableLiveData = MutableLiveData<List<Poi>>()
    val poiListLiveData : LiveData<List<Poi>> = poiListMutableLiveData

    private val poiWithDistanceListMutableLiveData = MutableLiveData<List<PoiWithDistance>>()
    val poiWithDistanceListLiveData : LiveData<List<PoiWithDistance>> = poiWithDistanceListMutableLiveData

    private val poiSelectedMutableLiveData = MutableLiveData<Event<Poi>>()
    val poiSelectedLiveData = poiSelectedMutableLiveData

    val eventNameToChooseMultiplePoi = Events2Repository.eventNameToChooseMultiplePoi

    fun poiSelected(selectedPoi:Poi) {
        poiSelectedMutableLiveData.value = Event(selectedPoi)
    }

    private fun getPoisByIds(poiIds : List<String>) = launch {
        try {
            val poiList = Events2Repository.getPoiListByIdsAsync(poiIds)
            poiListMutableLiveData.value = poiList
        } catch (exception : Exception) {
            poiListMutableLiveData.value = listOf()
        }
    }

    private fun updatePoiWithDistancesLiveData(poiIds: List<String>) = launch {
        try {
            val poiWithDistanceList = getPoiWithDistances(poiIds)
                    .sortedBy { it.distanceInMeters }
            poiWithDistanceListMutableLiveData.value = poiWithDistanceList
        } catch (exception: Exception) {
            exception.printStackTrace()
            poiWithDistanceListMutableLiveData.value = listOf()
        }
    }

    // A distance of -1.0 marks a POI whose distance could not be computed
    private suspend fun getPoiWithDistances(poiIdList: List<String>) : List<PoiWithDistance> {
        // The location lookup runs at the same time as the POI fetch. runCatching turns a location
        // failure into null, which gives -1.0 distances instead of an empty list.
        val lastKnownLocationDeferred = async {
            runCatching { Events2Repository.getLastKnownLocation() }.getOrNull()
        }
        val poiList = Events2Repository.getPoiListByIdsAsync(poiIdList)
        val lastKnownLocation = try {
            lastKnownLocationDeferred.await()
        } catch(e: Exception) {
            null
        }
        if (lastKnownLocation != null) {
            return poiList.map { poi ->
                poi.location?.let { poiLoc ->
                    val poiLocation = Location(poi.id.toString())
                    poiLocation.latitude = poiLoc.lat
                    poiLocation.longitude = poiLoc.lon
                    val distance = lastKnownLocation.distanceTo(poiLocation).toDouble()
                    PoiWithDistance(poi, distance)
                } ?: PoiWithDistance(poi, -1.0)
            }
        } else {
            return poiList.map { PoiWithDistance(it, -1.0) }
        }
    }

    class PoiWithDistance(val poi:Poi, val distanceInMeters:Double)

}
