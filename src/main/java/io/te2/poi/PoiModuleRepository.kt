/*
 * Keeps shared LiveData state for the POI screens: the in-venue flag, location services, the
 * selected POI and category, and page-view events. It forwards POI, event and category requests to
 * the provider of the current PoiModule instance. The provider and the sign-in LiveData are read
 * from PoiModule.getInstance when this object is first used, so PoiModule.create must have run by
 * then. In-venue status is also kept for each venue id in a map.
 */
package io.te2.poi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.permissions.PermissionsRepository

object PoiModuleRepository {

    private var pendingCategoriesTask: Task<List<Category>>? = null
    private val poiDataProvider: PoiDataProvider = PoiModule.getInstance().poiDataProvider

    private val isInVenueMutableLiveData = MutableLiveData<Boolean>()
    val isInVenueLiveData: LiveData<Boolean>
        get() = isInVenueMutableLiveData

    private val locationServicesOnMutableLiveData = MutableLiveData<Boolean>()
    val locationServicesOnLiveData: LiveData<Boolean>
        get() = locationServicesOnMutableLiveData

    /**
     * Holds the last reported in-venue status for each venue id. The key is nullable because it
     * may be the current venue id, which can be null.
     */
    private val inVenueMap = mutableMapOf<String?, Boolean>()

    fun isInVenue(): Boolean {
        return isInVenueLiveData.value ?: false
    }

    private val venueId: String?
        get() = poiDataProvider.currentVenueId

    fun setInVenue(inVenue: Boolean) {
        if (isInVenueMutableLiveData.value != inVenue) {
            isInVenueMutableLiveData.postValue(inVenue)
        }
        inVenueMap[venueId] = inVenue
    }

    /**
     * A report for a venue other than the current one sets the live flag to false but is still
     * stored. For example, with current venue A, setInVenue(true, B) posts false, and isInVenue(B)
     * then returns true.
     */
    fun setInVenue(inVenue: Boolean, venueId: String) {
        if (this.venueId == venueId) {
            if(isInVenueMutableLiveData.value != inVenue) {
                isInVenueMutableLiveData.postValue(inVenue)
            }
        } else {
            isInVenueMutableLiveData.postValue(false)
        }
        inVenueMap[venueId] = inVenue
    }

    fun setLocationTurnedOn(turnedOn: Boolean) {
        locationServicesOnMutableLiveData.postValue(turnedOn)
    }

    /**
     * A venue with no report counts as not in venue.
     */
    fun isInVenue(venueId: String): Boolean {
        return inVenueMap[venueId] ?: false
    }

    private val selectedPoiMutableLiveData = MutableLiveData<Poi>()
    val selectedPoiLiveData: LiveData<Poi>
        get() = selectedPoiMutableLiveData

    private val selectedCategoryMutableLiveData = MutableLiveData<Category>()
    val selectedCategoryLiveData: LiveData<Category>
        get() = selectedCategoryMutableLiveData

    val locationCheckRequestedLiveData = PermissionsRepository.locationPermissionRequestedLiveData

    /**
     * Calls made while a fetch is pending share one Task. Both listeners clear the cache when the
     * fetch finishes, so the next call starts a new fetch whether the last one succeeded or
     * failed.
     */
    fun getCategoriesTask(): Task<List<Category>> {
        return pendingCategoriesTask ?: poiDataProvider.fetchCategories().also {
            pendingCategoriesTask = it
            it.addOnSuccessListener {
                pendingCategoriesTask = null
            }
            it.addOnFailureListener {
                pendingCategoriesTask = null
            }
        }
    }

    suspend fun getAllPois() : QueueingPoiInfo? {
        return poiDataProvider.getAllPois()
    }

    suspend fun getAllEventInfo() : QueueingGuestEventInfo? {
        return poiDataProvider.getAllEventInfo()
    }

    fun poiSelected(poi: Poi) {
        selectedPoiMutableLiveData.postValue(poi)
    }

    fun categorySelected(category: Category) {
        selectedCategoryMutableLiveData.postValue(category)
    }

    fun locationCheck(screenPoiList: String) {
        PermissionsRepository.requestLocationPermissions(screenPoiList)
    }

    private val poiListPageViewedMutableLiveData = MutableLiveData<Event<Boolean>>()
    val poiListPageViewedLiveData: LiveData<Event<Boolean>>
        get() = poiListPageViewedMutableLiveData

    fun poiListPageViewed() {
       poiListPageViewedMutableLiveData.postValue(Event(true))
    }

    val isUserSignedInLiveData: LiveData<Boolean> = PoiModule.getInstance().isUserSignedInLiveData
}
