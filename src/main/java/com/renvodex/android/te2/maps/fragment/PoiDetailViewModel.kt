/*
 * Backs the POI detail screen by exposing walking-time and menu results as LiveData, loaded
 * through the maps repository and data provider, and by passing location-listener registration on
 * to the provider. Walking time is fetched in a coroutine on the main dispatcher. That coroutine
 * is tied to a job that onCleared cancels, so in-flight work stops with the view model. Every
 * LiveData here is set with postValue, so values arrive asynchronously on the main thread. A null
 * on the walking-time or menu LiveData means there was no position, no user location or a failed
 * lookup.
 */
package com.renvodex.android.te2.maps.fragment

import android.app.Application
import android.util.Log

import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleRepository
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.model.Menu
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Tag

import io.te2.poi.LocationUpdateListener

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class PoiDetailViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    internal val mapsDataProvider: MapsDataProvider = MapsModule.getInstance().mapsDataProvider
    private val mapsModuleRepository = MapsModuleRepository.getInstance()
    private var lastPosition: Position? = null

    private var walkingTimeMutableLiveData: MutableLiveData<Long> = MutableLiveData()
    private var poiDetailsPageViewedLiveData: MutableLiveData<Poi> = MutableLiveData()
    private var poiDetailsCallToActionClickedLiveData: MutableLiveData<Pair<Poi, Tag>> = MutableLiveData()
    private var locationCheckLiveData: MutableLiveData<Void> = MutableLiveData()

    val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val shouldShowWalkingTime get() = mapsModuleRepository.shouldShowWalkingTime

    val isLocationAccessible get() = mapsDataProvider.isLocationAccessible

    /**
     * Returns the same LiveData on every call, so observers keep seeing each new result. It posts
     * null when the repository has no user position or the target position is null. Otherwise it
     * fetches the walking time asynchronously and posts it, or posts null if the fetch throws.
     */
    fun fetchWalkingTimeLiveData(position: Position?): LiveData<Long> {
        if (mapsModuleRepository.userPositionLiveData.value != null) {
            lastPosition = position
            if (position == null) {
                walkingTimeMutableLiveData.postValue(null)
            } else {
                launch {
                    try {
                        val walkingTime = mapsModuleRepository.getWalkingTimeTask(position)
                        walkingTimeMutableLiveData.postValue(walkingTime)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        walkingTimeMutableLiveData.postValue(null)
                    }
                }
            }
        } else {
            walkingTimeMutableLiveData.postValue(null)
        }

        return walkingTimeMutableLiveData
    }

    /**
     * Triggers location check
     */
    fun updateLocationCheckLiveData() {
        // Posting null is enough because this LiveData carries Void, so observers react to the
        // change notification alone.
        locationCheckLiveData.postValue(null)
    }

    fun updatePoiDetailsPageViewedLiveData(poi: Poi) {
        poiDetailsPageViewedLiveData.postValue(poi)
    }

    fun updatePoiDetailsCallToActionClickedLiveData(pair: Pair<Poi, Tag>) {
        poiDetailsCallToActionClickedLiveData.postValue(pair)
    }

    fun getMenu(mPpoi: Poi): LiveData<List<Menu>> {
        // Each call creates a fresh LiveData that receives one post: the menus on success or null
        // on failure.
        val menusLiveData = MutableLiveData<List<Menu>>()
        mapsDataProvider
            .fetchMenus(mPpoi.id, mPpoi.menuUrl!!)
            .addOnSuccessListener { menus -> menusLiveData.postValue(menus) }
            .addOnFailureListener { exception ->
                Log.e(TAG, "onError: ", exception)
                menusLiveData.postValue(null)
            }
        return menusLiveData
    }

    fun registerLocationUpdateListener(locationUpdateListener: LocationUpdateListener) {
        mapsDataProvider.registerLocationUpdateListener(locationUpdateListener)
    }

    fun unregisterLocationUpdateListener(locationUpdateListener: LocationUpdateListener) {
        mapsDataProvider.unregisterLocationUpdateListener(locationUpdateListener)
    }

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    companion object {
        const val TAG = "PoiDetailViewModel"
    }
}
