/*
 * Converts GPS coordinates into map positions through the map session and publishes them in
 * userPositionLiveData. It decides whether the user is in the venue from whether that map position
 * lies within 0 to 1 on both axes, and forwards the answer to PoiModuleRepository. Categories,
 * walking paths, walking times and map downloads come from the maps data provider. Play Services
 * Tasks become suspend calls through the companion's await extension. Compass bearings pass
 * through a mediator that follows whichever LiveData is assigned to the backing property. One
 * shared instance is obtained through getInstance.
 */
package com.renvodex.android.te2.maps

import android.content.Context
import android.location.Location
import android.util.Log

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.android.te2.maps.sdk.exception.CannotReachDestinationException
import com.renvodex.android.te2.maps.view.MapUrls
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position

import io.te2.poi.PoiModuleRepository

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates

class MapsModuleRepository {

    /**
     * When non-null, getCategories awaits this task instead of starting another fetch.
     */
    private var pendingCategoriesTask: Task<List<Category>>? = null
    private var mapsDataProvider = MapsModule.instance.mapsDataProvider
    private val poiModuleRepository = PoiModuleRepository
    /**
     * Holds the latest posted map position, or null once the location is unknown;
     * getWalkingTimeTask uses its value as the starting point.
     */
    val userPositionLiveData = MutableLiveData<Position>()
    /**
     * Raw latitude and longitude from the last onLocationChanged call; currentPosition holds the
     * map position converted from it.
     */
    private var currentLocation: Position? = null
    private var currentPosition: Position? = null
    /**
     * Republishes compass values from the LiveData currently assigned to
     * compassOrientationDegreesBackingLiveData.
     */
    internal val compassBearingDegreesMediatorLiveData: MediatorLiveData<Float> = MediatorLiveData()

    fun isInVenue() = poiModuleRepository.isInVenue()

    suspend fun getCategories(): List<Category> {
        // A fetch already in flight is awaited and its result returned as is.
        pendingCategoriesTask?.let { return it.await() }
        try {
            val task = mapsDataProvider.fetchCategories()
            pendingCategoriesTask = task
            Log.d(TAG, "_xxx_refreshCategoriesLiveData: onData: ")
            pendingCategoriesTask = null
            return task.await()
        } catch (e: Exception) {
            // Failures from starting or awaiting the fetch clear the pending task and are rethrown
            // to the caller.
            Log.e(TAG, "_xxx_onError: ", e)
            pendingCategoriesTask = null
            throw e
        }
    }

    /**
     * True only when the user is in the venue and the provider reports that location is turned on.
     */
    val shouldShowWalkingTime: Boolean
        get() = isInVenue() && mapsDataProvider.locationTurnedOn()

    @WorkerThread
    suspend fun fetchWalkingPath(
        context: Context,
        startPosition: Position,
        destination: Position
    ): List<Position>? =
        MapsModule.instance.mapSession.getWalkingPath(
            context,
            startPosition,
            destination
        ).await()


    @WorkerThread
    @Throws(CannotReachDestinationException::class)
    suspend fun getWalkingTimeTask(poiPosition: Position): Long? {
        // postValue delivers on the main thread later, so this can still be the previous value
        // right after a post.
        val currentPosition = userPositionLiveData.value ?: throw IllegalStateException("current position is null")
        return mapsDataProvider.fetchWalkingTime(currentPosition, poiPosition)
    }

    fun getWalkingPath(
        context: Context,
        poi: Poi
    ): Task<List<Position>?> {
        // A POI without a position yields an already failed task rather than a thrown exception,
        // so callers see the error through the task.
        val poiPosition =
            poi.position ?: return Tasks.forException(IllegalStateException("poi position must not be null"))
        return mapsDataProvider.fetchWalkingPath(context, poiPosition)
    }

    @WorkerThread
    @AnyThread
    suspend fun updateUserPosition(location: Location?) {
        // A null location becomes a null position, which also clears the in-venue state.
        if (location == null) {
            updateUserPosition(null as Position?)
        } else {
            val latitude = location.latitude
            val longitude = location.longitude
            updateUserPosition(latitude, longitude)
        }
    }

    @WorkerThread
    suspend fun updateUserPosition(latitude: Double, longitude: Double) {
        // If the session returns no map position, neither the LiveData nor the venue state
        // changes.
        fetchMapPosition(latitude, longitude)?.let { updateUserPosition(it) }
    }

    fun updateUserPosition(position: Position?) {
        userPositionLiveData.postValue(position)
        // The user counts as in the venue while the map position lies inside the normalized map bounds.
        val isInVenue =
            position != null &&
                    position.x?.let { 0 <= it } == true &&
                    position.x?.let { it <= 1 } == true &&
                    position.y?.let { 0 <= it } == true &&
                    position.y?.let { it <= 1 } == true
        // For example, x = 0.5 and y = 1.2 fail the y <= 1 check, so false is forwarded; a missing
        // x or y also gives false.
        poiModuleRepository.setInVenue(isInVenue)
    }

    fun setInVenue(inVenue: Boolean) {
        poiModuleRepository.setInVenue(inVenue)
    }

    /**
     * Sets the in-venue state together with the venue it refers to.
     */
    fun setInVenue(inVenue: Boolean, venueId: String) {
        poiModuleRepository.setInVenue(inVenue, venueId)
    }

    @WorkerThread
    suspend fun getMapUrls(venueId: String): MapUrls? {
        // Any failure to download or save the map is printed and reported as null.
        return try {
            mapsDataProvider.downloadAndSaveMap(venueId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getInVenueLiveData(): LiveData<Boolean> {
        return poiModuleRepository.isInVenueLiveData
    }

    /**
     * Assigning a new LiveData detaches the old one first, so the mediator follows one source at a
     * time; null readings are skipped.
     */
    var compassOrientationDegreesBackingLiveData: LiveData<Float>? by Delegates.observable(null) { _, old, new ->
        old?.let { compassBearingDegreesMediatorLiveData.removeSource(it) }
        new?.let {
            compassBearingDegreesMediatorLiveData.addSource(it) { value ->
                value?.let { compassBearingDegreesMediatorLiveData.postValue(value) }
            }
        }
    }

    @UiThread
    suspend fun onLocationChanged(latitude: Double, longitude: Double): Position? {
        // The raw coordinates are stored before the map position conversion is awaited.
        currentLocation = Position(latitude,longitude)
        return calculateAndUpdateCurrentPosition(latitude, longitude)
    }

    private suspend fun calculateAndUpdateCurrentPosition(latitude: Double, longitude: Double): Position? {
        currentPosition = fetchMapPosition(latitude, longitude)
        return currentPosition
    }

    @UiThread
    @WorkerThread
    suspend fun fetchMapPosition(latitude: Double, longitude: Double)=
        MapsModule.instance.mapSession.getMapPosition(latitude, longitude)

    companion object {
        const val TAG = "MapsModuleRepository"

        // Kotlin's default lazy is synchronized, so concurrent first calls share one instance.
        private val lazyInstance: MapsModuleRepository by lazy { MapsModuleRepository() }

        @JvmStatic
        fun getInstance(): MapsModuleRepository = lazyInstance

        // Suspends until the task completes, then resumes with its result or its exception; a
        // failed task without an exception resumes with a generic Exception.
        suspend inline fun <T> Task<T>.await(): T = suspendCoroutine { continuation ->
            addOnCompleteListener {
                if (isSuccessful) continuation.resume(result)
                else continuation.resumeWithException(exception ?: Exception("Task unsuccessful with null exception"))
            }
        }
    }
}
