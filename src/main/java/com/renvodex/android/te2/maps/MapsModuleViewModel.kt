/*
 * Backs the map screens: it gathers categories, POIs, map and trail images, walking routes and
 * virtual queue data from MapsDataProvider and MapsModuleRepository, and exposes them as LiveData
 * that the UI observes. Categories and virtual queue wait times refresh themselves every five
 * minutes while observed. The view model observes them forever from init until onCleared, and each
 * new value rematches the guest's reservations to queue POIs and updates the badge. UI actions
 * come back in as calls that post Event wrappers or MapsModuleNavigationEvent values. Coroutine
 * work runs in two scopes: the class's own job on the main dispatcher, cancelled in onCleared, and
 * viewModelScope.
 */
package com.renvodex.android.te2.maps

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.PointF
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingEntitlementState
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingPoiState
import com.solleto.queueing.dto.QueueingReservation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.poi.ActiveReservationCTAPoi
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.android.te2.maps.poi.PoiEvent
import com.renvodex.android.te2.maps.poi.PoiStatusLiveData
import com.renvodex.android.te2.maps.poi.PoiVirtualQueueStatusLiveData
import com.renvodex.android.te2.maps.util.WaitTimeUtils
import com.renvodex.android.te2.maps.view.MapLoadingState
import com.renvodex.android.te2.maps.view.MapUrls
import com.renvodex.android.te2.maps.view.TrailMap
import com.renvodex.te2.core.ActivateVirtualQueue
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.auth.cache.UserAuthCache
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.renvodex.te2.core.coroutine.await
import com.renvodex.te2.core.livedata.AutoRefreshingMutableLiveData
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.ReplaceConfig
import com.renvodex.te2.core.model.StandardConfig
import com.renvodex.te2.core.model.UpSellConfig
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.VQManagementDialogConfig
import com.renvodex.te2.core.permissions.PermissionsRepository
import io.te2.poi.PoiModuleRepository
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import io.te2.poi.util.distanceFrom
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class MapsModuleViewModel(application: Application) : AndroidViewModel(application), CoroutineScope, ActivateVirtualQueue {
    private val job: CompletableJob = Job()
    /**
     * Bare launch calls run in this scope on the main thread. Cancelling job in onCleared stops
     * them, separately from the viewModelScope launches, which the ViewModel cancels itself.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val mMapsModule: MapsModule = MapsModule.getInstance()

    internal val mapsModuleRepository: MapsModuleRepository = MapsModuleRepository.getInstance()
    val mapsDataProvider: MapsDataProvider = MapsModule.getInstance().mapsDataProvider

    /**
     * Calls refreshCategories every five minutes (5 × 60,000 = 300,000 ms) while it has an
     * observer. The forever observer added in init keeps it observed until onCleared.
     */
    private val categoriesMutableLiveData = AutoRefreshingMutableLiveData(TimeUnit.MINUTES.toMillis(5), ::refreshCategories)
    val categoriesLiveData: LiveData<List<Category>?> = categoriesMutableLiveData

    /**
     * Uses the same five-minute refresh for virtual queue POI statuses, fetched by
     * refreshVirtualQueueWaitTimes; a failed fetch yields null.
     */
    private val virtualQueuePoiWaitTimesMutableLiveData =
        AutoRefreshingMutableLiveData(TimeUnit.MINUTES.toMillis(5), ::refreshVirtualQueueWaitTimes)
    val virtualQueuePoiWaitTimesLiveData: LiveData<QueueingPoiInfo?> = virtualQueuePoiWaitTimesMutableLiveData

    private val virtualQueueGuestEventInfoMutableLiveData = MutableLiveData<QueueingGuestEventInfo>()
    val virtualQueueGuestEventInfoLiveData: LiveData<QueueingGuestEventInfo> =
        virtualQueueGuestEventInfoMutableLiveData

    /**
     * Holds pairs of app POI id and the guest's reservation for it, as built by
     * matchReservationsWithPoiMappedByPoi. It is null when wait times or guest info are missing,
     * or after clearReservation.
     */
    private val virtualQueueReservationByPoiIdMutableLiveData =
        MutableLiveData<List<Pair<String, QueueingReservation>>?>()
    val virtualQueueReservationByPoiIdLiveData: LiveData<List<Pair<String, QueueingReservation>>?> =
        virtualQueueReservationByPoiIdMutableLiveData

    private val highlightedPoiLiveData = MutableLiveData<List<Poi>>()

    private val checkIsInVenueMutableLivedata = MutableLiveData<Boolean>()
    val checkIsInVenue: LiveData<Boolean> = checkIsInVenueMutableLivedata

    private val selectedPoiMutableLiveData = MutableLiveData<MapPoiWrapper>()
    val selectedPoiLiveData: LiveData<MapPoiWrapper> = selectedPoiMutableLiveData

    private val hideReOpenPoiPeekMutableLiveData = MutableLiveData<Event<Boolean>>()
    val hideReOpenPoiPeekLiveData: LiveData<Event<Boolean>> = hideReOpenPoiPeekMutableLiveData

    private val mapImageUrlsLiveData = MutableLiveData<MapUrls>()
    /**
     * Posted from init, setMapReady and setPoisReady; each post keeps one flag and replaces the
     * other.
     */
    val mapLoadingStateLiveData = MutableLiveData<MapLoadingState>()
    /**
     * Posted by showWalkingPath; a null path inside the Event means no route was obtained.
     */
    internal val _poiWalkingPathLiveData = MutableLiveData<Event<List<Position>?>>()
    val poiWalkingPathLiveData: LiveData<Event<List<Position>?>> = _poiWalkingPathLiveData

    val onPoiDirectionsViewedLiveData = MutableLiveData<Poi>()

    private val selectedPois = MutableLiveData<List<Poi>>()

    /**
     * Filled by wrapPois; which of these three lists receives a result depends on the WrappedState
     * passed.
     */
    val wrappedPois = MutableLiveData<List<MapPoiWrapper>>()
    val wrappedHighlightedPois = MutableLiveData<List<MapPoiWrapper>>()
    val wrappedLandmarkPois = MutableLiveData<List<MapPoiWrapper>>()

    private val trailMapImageUrlsMutableLiveData = MutableLiveData<List<TrailMap>>()
    val trailMapImageUrlsLiveData: MutableLiveData<List<TrailMap>> = trailMapImageUrlsMutableLiveData

    private val _associatedEventsForPoiLiveData = MutableLiveData<Event<List<PoiEvent>?>>()
    val associatedEventsForPoiLiveData: LiveData<Event<List<PoiEvent>?>> = _associatedEventsForPoiLiveData

    /**
     * Read through to the shared repository on each access, so every caller gets the same
     * LiveData.
     */
    val locationCheckRequestedLiveData: LiveData<Event<String>>
        get() = PoiModuleRepository.locationCheckRequestedLiveData

    /**
     * Carries navigation requests for the hosting screen. Most of them are set with setValue, so
     * those callers must be on the main thread.
     */
    internal val mapsModuleNavigationEventMutableLiveData = MutableLiveData<MapsModuleNavigationEvent>()
    val mapsModuleNavigationEventLiveData: LiveData<MapsModuleNavigationEvent> =
        mapsModuleNavigationEventMutableLiveData

    private val screenFirebaseAnalyticsEventMutableLiveData = MutableLiveData<Event<String>>()
    val screenFirebaseAnalyticsEventLiveData: LiveData<Event<String>> = screenFirebaseAnalyticsEventMutableLiveData

    private val currentLocationMutableLiveData = MutableLiveData<Position>()
    /**
     * Exposes the repository's user position directly; updateUserPosition writes into the same
     * repository.
     */
    val currentLocationLiveData: LiveData<Position> = mapsModuleRepository.userPositionLiveData

    private val locationOnOffMutableLiveData = MutableLiveData<Boolean>()
    val locationOnOffLiveData: LiveData<Boolean> = locationOnOffMutableLiveData

    private val mapPressedInPoiDetailMutableLiveData = MutableLiveData<Event<Unit>>()
    val mapPressedInPoiDetailLiveData: LiveData<Event<Unit>> = mapPressedInPoiDetailMutableLiveData

    private val activeReservationCTAPoiMutableLiveData =
        MutableLiveData<Event<ActiveReservationCTAPoi>>()
    val activeReservationCTAPoiLiveData: LiveData<Event<ActiveReservationCTAPoi>> =
        activeReservationCTAPoiMutableLiveData

    private val virtualQueueCTAMutableLiveData = MutableLiveData<Event<VirtualQueueCTA>>()
    val virtualQueueCTALiveData: LiveData<Event<VirtualQueueCTA>> =
        virtualQueueCTAMutableLiveData

    private val refreshVirtualQueueCTAMutableLiveData = MutableLiveData<Event<Unit>>()
    val refreshVirtualQueueCTALiveData: LiveData<Event<Unit>> =
        refreshVirtualQueueCTAMutableLiveData

    private val showVirtualQueueBadgeMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showVirtualQueueBadgeLiveData: LiveData<Event<Boolean>> =
        showVirtualQueueBadgeMutableLiveData

    var pendingSelectedPoi: Poi?
    private var lastSelectedPoiWrapper: MapPoiWrapper?

    var mapScaleAndCenter: Pair<Float, PointF>? = null
    /**
     * Set by mapPressedInPoiDetail and consumed once by validateMapPressedInPoiDetail.
     */
    private var mapPressedInPoiDetail = false

    /**
     * POIs count as ready only for a non-empty category list; null from a failed refresh or an
     * empty list marks them not ready.
     */
    private val categoriesObserver = Observer<List<Category>?> { value -> setPoisReady(value != null && value.isNotEmpty()) }

    /**
     * New guest info, including null after a failed fetch, rematches reservations to POIs and
     * signals a CTA refresh.
     */
    private val guestEventInfoObserver = Observer<QueueingGuestEventInfo> {
        getVirtualQueueReservationByPoiId()
        refreshVirtualQueueCTA()
    }

    /**
     * New wait-time data rematches reservations using the stored guest info.
     */
    private val poiWaitTimesObserver = Observer<QueueingPoiInfo?> {
        getVirtualQueueReservationByPoiId()
    }

    init {
        // Starts with neither the map nor the POIs ready.
        mapLoadingStateLiveData.postValue(MapLoadingState(false, false))
        pendingSelectedPoi = mapsDataProvider.pendingSelectedPoi
        lastSelectedPoiWrapper = mapsDataProvider.lastSelectedPoiWrapper
        // Default URLs are posted at once. The venue-specific URLs fetched below replace them only
        // when getMapUrls returns non-null.
        mapImageUrlsLiveData.postValue(mapsDataProvider.fetchDefaultMapImageUrls())

        categoriesLiveData.observeForever(categoriesObserver)
        virtualQueueGuestEventInfoLiveData.observeForever(guestEventInfoObserver)
        virtualQueuePoiWaitTimesLiveData.observeForever(poiWaitTimesObserver)

        viewModelScope.launch {
            // currentVenueId is asserted non-null, so this coroutine throws if the provider has no
            // venue set.
            mapsModuleRepository.getMapUrls(mapsDataProvider.currentVenueId!!)?.let {
                mapImageUrlsLiveData.postValue(it)
            }
        }
        // Passing true publishes the repository's current in-venue flag unchanged.
        checkIsInVenue(true)
    }

    override fun onCleared() {
        super.onCleared()
        // The auto-refreshing data stops refreshing once it has no observer.
        categoriesLiveData.removeObserver(categoriesObserver)
        virtualQueueGuestEventInfoLiveData.removeObserver(guestEventInfoObserver)
        virtualQueuePoiWaitTimesLiveData.removeObserver(poiWaitTimesObserver)
        // Cancels every launch started through this class's own scope.
        job.cancel()
    }

    private var timeZoneMutableLiveData: MutableLiveData<TimeZone>? = null
    /**
     * Creates the LiveData lazily and starts a venue fetch whenever it holds no value yet, so
     * repeated calls before the first answer each start a fetch. A venue without a time zone posts
     * nothing. An error posts null, which leaves the value empty so the next call tries again.
     */
    fun getVenueTimeZoneLiveData(): LiveData<TimeZone> {
        if (timeZoneMutableLiveData == null) {
            timeZoneMutableLiveData = MutableLiveData()
        }
        if (timeZoneMutableLiveData!!.value == null) {
            launch {
                try {
                    val venue = mapsDataProvider.fetchVenueInfo()
                    val timeZone = venue?.timeZone
                    if (venue != null && timeZone != null) {
                        timeZoneMutableLiveData?.postValue(TimeZone.getTimeZone(timeZone))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "onError: ", e)
                    timeZoneMutableLiveData?.postValue(null)
                }
            }
        }

        return timeZoneMutableLiveData!!
    }

    /**
     * Get Poi Status LiveData with default delay
     */
    fun getPoiStatusLiveData(): PoiStatusLiveData =
        getPoiStatusLiveData(getApplication<Application>().resources.getInteger(R.integer.ride_wait_time_refresh_interval))

    /**
     * Get Poi Virtual Queue Status LiveData with default delay
     */
    fun getPoiVirtualQueueStatusLiveData(): PoiVirtualQueueStatusLiveData =
        getPoiVirtualQueueStatusLiveData(getApplication<Application>().resources.getInteger(R.integer.ride_wait_time_refresh_interval))

    private var poiStatusLiveData: PoiStatusLiveData? = null
    private var poiVirtualQueueStatusLiveData: PoiVirtualQueueStatusLiveData? = null

    /**
     * Get Poi Status LiveData with the given refresh delay
     */
    private fun getPoiStatusLiveData(refreshDelay: Int): PoiStatusLiveData {
        // Keeps a single instance: later calls only update its refresh delay and the module's
        // current wait-times flag, so every caller shares the same object.
        return poiStatusLiveData?.apply {
            setRefreshDelay(refreshDelay)
            setIsWaitTimesEnabled(MapsModule.getInstance().isWaitTimesEnabled)
        } ?: PoiStatusLiveData(
            mapsDataProvider,
            refreshDelay,
            MapsModule.getInstance().isWaitTimesEnabled
        ).also { poiStatusLiveData = it }
    }

    /**
     * Get Poi Virtual Queue Status LiveData with the given refresh delay
     */
    private fun getPoiVirtualQueueStatusLiveData(
        refreshDelay: Int
    ): PoiVirtualQueueStatusLiveData {
        // Same single-instance rule as the POI status LiveData above.
        return poiVirtualQueueStatusLiveData?.apply {
            setRefreshDelay(refreshDelay)
            setIsWaitTimesEnabled(MapsModule.getInstance().isWaitTimesEnabled)
        } ?: PoiVirtualQueueStatusLiveData(
            mapsDataProvider,
            refreshDelay,
            MapsModule.getInstance().isWaitTimesEnabled
        ).also { poiVirtualQueueStatusLiveData = it }
    }

    /**
     * Get the Map Image LiveData
     */
    fun fetchMapImageLiveData(): LiveData<MapUrls> {
        return mapImageUrlsLiveData
    }

    /**
     * Fetch the trail maps into the Trail Map Image LiveData
     */
    fun fetchTrailMapImageLiveData() {
        // A failed fetch is only logged, leaving any earlier trail maps in place.
        viewModelScope.launch {
            try {
                trailMapImageUrlsMutableLiveData.postValue(
                    mapsDataProvider.fetchTrailMaps()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error loading Trail Map ", e)
            }
        }
    }

    private var poiListLiveData: MutableLiveData<List<Poi>>? = null

    /**
     * The POI list is fetched only when the backing LiveData is absent or holds no value, which is
     * also the case after a failed fetch. Each call returns a new mapped LiveData that picks the
     * POI with the matching id, or null when none matches.
     */
    fun getPoiLiveData(poiId: String): LiveData<Poi?> {
        Log.d(TAG, "_xxx_getPoiLiveData: ")
        if (poiListLiveData != null) {
            if (poiListLiveData!!.value == null) {
                refreshPoisLiveData()
            }
        } else {
            refreshPoisLiveData()
        }
        // refreshPoisLiveData has created poiListLiveData by this point, so the assertion holds.
        return Transformations.map(poiListLiveData!!) {
            it?.find { poi ->
                poiId == poi.id
            }
        }
    }

    /** Metres in a straight line from the user's last location to the POI; null without one. */
    suspend fun getWalkingDistance(poi: Poi): Double? =
            MapsModule.instance.locationLiveData.value?.let { poi.distanceFrom(it) }

    /**
     * Yields the repository's walking time integer-divided by 60, so 150 becomes 2. A null
     * position or any failure gives null.
     */
    suspend fun getWalkingTimeMinutes(poiPosition: Position?): Long? {
        return try {
            mapsModuleRepository.getWalkingTimeTask(poiPosition ?: return null)?.div(60)
        } catch (e: Exception) {
            null
        }
    }

    private fun refreshPoisLiveData() {
        // Reuses the existing LiveData, so mapped LiveData objects already handed out by
        // getPoiLiveData see the new list.
        val resolvedPoiList = poiListLiveData
            ?: MutableLiveData<List<Poi>>().also { poiListLiveData = it }

        // Fetches for the current venue. Success posts the list; failure posts null, so the next
        // getPoiLiveData call fetches again.
        mapsDataProvider.fetchPoisTask(mapsDataProvider.currentVenueId!!)
            .addOnSuccessListener { data ->
                Log.d(TAG, "_xxx_refreshPoiLiveData: onData: ")
                resolvedPoiList.postValue(data)
            }.addOnFailureListener { e ->
                resolvedPoiList.postValue(null)
                Log.e(TAG, "_xxx_onError: ", e.cause)
            }
    }

    /**
     * Posts the raw list and also wraps the same POIs into marker wrappers for
     * wrappedHighlightedPois.
     */
    fun setHighlightedPoi(poiList: List<Poi>) {
        highlightedPoiLiveData.postValue(poiList)
        wrapPois(poiList, WrappedState.HIGHLIGHTED)
    }

    /**
     * Each call reposts the current highlighted list through WaitTimeUtils.updateRideWaitTimes
     * using the current wait-time rule, so the shown wait times follow changes in venue, location
     * or sign-in state. With no value yet, the LiveData is returned untouched.
     */
    fun getHighlightedPoiLiveData(): LiveData<List<Poi>> {
        highlightedPoiLiveData.value?.let {
            val showWaitTimes = shouldShowWaitTimes(it)
            highlightedPoiLiveData.postValue(WaitTimeUtils.updateRideWaitTimes(it, showWaitTimes))
        }
        return highlightedPoiLiveData
    }

    /**
     * Also rewraps landmark POIs from these categories. For each category whose POIs qualify for
     * wait times, statuses from poiStatusLiveData are applied when that LiveData exists and has a
     * value; otherwise the two-argument update runs. The same list object is returned.
     */
    private fun modifyCategoryData(categories: List<Category>): List<Category> {
        extractLandmarkPois(categories)

        categories.forEach { cat ->
            val cats = cat.pois
            val showWaitTimes = if (cats != null) shouldShowWaitTimes(cats) else false
            if (showWaitTimes) {
                val sList =
                    poiStatusLiveData?.value?.let { cats?.let { it1 -> WaitTimeUtils.updateRideWaitTimes(it1, it, true) } }
                if (sList == null) cats?.let { WaitTimeUtils.updateRideWaitTimes(it, true) }
            }
        }
        return categories
    }

    fun refreshCategoryData() {
        categoriesMutableLiveData.value?.let {
            categoriesMutableLiveData.postValue(modifyCategoryData(it))
        }
    }

    /**
     * Returns true only when all of these hold: at least one POI has a status with a wait time of
     * zero or more (a list whose statuses are all -1 or missing gives false), the user is in
     * venue, location is on, and, when anonymous wait times are gated, the user is signed in.
     * Unlike the public overload, it does not check location permission.
     */
    private fun shouldShowWaitTimes(poiList: List<Poi>): Boolean {
        val isRWTOn = poiList.any { poi -> poi.status?.let { it.waitTime >= 0 } ?: false }
        val userStatus = if (isAnonymousRWTGated()) isUserSignedIn() else isInVenue()
        return isRWTOn &&
                isInVenue() &&
                WaitTimeUtils.isLocationTurnedOn(getApplication<Application>()) &&
                    userStatus
    }

    fun setSelectedPoi(mapPoiWrapper: MapPoiWrapper?) {
        selectedPoiMutableLiveData.postValue(mapPoiWrapper)
    }

    fun updatePoiPeek() {
        hideReOpenPoiPeekMutableLiveData.postValue(Event(true))
    }

    fun isInVenue(): Boolean {
        return mapsModuleRepository.isInVenue()
    }

    fun setInVenue(inVenue: Boolean) {
        mapsModuleRepository.setInVenue(inVenue)
    }

    fun updateUserPosition(position: Position?) {
        mapsModuleRepository.updateUserPosition(position)
    }

    /**
     * Keeps the current POI-ready flag and replaces only the map-ready one; a missing state counts
     * as not ready.
     */
    fun setMapReady(ready: Boolean) {
        mapLoadingStateLiveData.postValue(
            MapLoadingState(
                ready,
                mapLoadingStateLiveData.value?.arePoisReady ?: false
            )
        )
    }

    /**
     * Mirrors setMapReady: keeps the map flag and sets only the POI flag.
     */
    private fun setPoisReady(arePoisReady: Boolean) {
        mapLoadingStateLiveData.postValue(
            MapLoadingState(
                mapLoadingStateLiveData.value?.isMapReady ?: false,
                arePoisReady
            )
        )
    }

    /**
     * Records the viewed POI for observers and reports the walking-path analytics event.
     */
    fun onPoiWalkingPath(poi: Poi) {
        onPoiDirectionsViewedLiveData.postValue(poi)
        mMapsModule.mapsModuleAnalytics.onPoiWalkingPath(poi)
    }

    /**
     * Posts the list and also builds standard marker wrappers for wrappedPois.
     */
    fun setSelectedPois(pois: List<Poi>) {
        selectedPois.postValue(pois)
        wrapPois(pois, WrappedState.STANDARD)
    }

    /**
     * Collects POIs whose layoutType equals LANDMARK across all categories and posts them as
     * landmark wrappers. An empty input still posts an empty list, which replaces any earlier
     * landmarks.
     */
    private fun extractLandmarkPois(categories: List<Category>) {
        val landmarks = mutableListOf<Poi>()
        if (categories.isNotEmpty()) {
            categories.forEach { cat ->
                val spotlights = cat.pois?.filter {
                    it.layoutType == LANDMARK
                }
                if (spotlights != null) {
                    landmarks.addAll(spotlights)
                }
            }
        }
        wrapPois(landmarks, WrappedState.LANDMARK)
    }

    // Poi markers are grouped if they share the same image
    private fun wrapPois(pois: List<Poi>, state: WrappedState) {
        val wrappedPois = mutableListOf<MapPoiWrapper>()
        // Organize POIs into buckets by icon path.
        val poiBuckets = hashMapOf<String?, MutableList<Poi>>()
        pois.forEach { poi ->
            val sticker = poi.sticker
            val image = poi.image
            // The bucket key is the sticker's image URL when the POI has both a sticker and an
            // image URL, otherwise the image URL. That key may be null, so POIs without any image
            // share the null bucket.
            val path = if (sticker != null && image?.url != null) sticker.image?.url else image?.url
            poiBuckets.getOrPut(path) { mutableListOf() }.add(poi)
        }

        // Wrap each POI together with its marker drawable.
        poiBuckets.keys.forEach { path ->
            poiBuckets[path]?.apply {
                val drawableInfo = mutableListOf<MapPoiWrapper>()
                // Output follows the hash map's bucket order, not the input order; POIs in the
                // same bucket stay together in their input order.
                forEach { poi ->
                    val mapPoi = MapPoiWrapper(poi)
                    // A POI without a marker icon id gets a null drawable.
                    val drawable = poi.markerIcon?.id?.let {
                        mapsDataProvider.loadDrawable(it)
                    }
                    mapPoi.drawable = drawable
                    drawableInfo.add(mapPoi)
                    wrappedPois.add(mapPoi)
                }
            }
        }

        // The state decides which of the three public lists receives the result.
        when (state) {
            WrappedState.STANDARD -> {
                this.wrappedPois.postValue(wrappedPois)
            }
            WrappedState.HIGHLIGHTED -> {
                wrappedHighlightedPois.postValue(wrappedPois)
            }
            WrappedState.LANDMARK -> {
                wrappedLandmarkPois.postValue(wrappedPois)
            }
        }
    }

    fun isShuttleEnabled(): Boolean {
        return mMapsModule.isShuttleEnabled
    }

    fun isUserSignedIn(): Boolean {
        // Creates a new UserAuthCache on each call and reads its stored sign-in flag.
        return UserAuthCache(getApplication<Application>()).fetchUserSignedIn()
    }

    fun isAnonymousRWTGated(): Boolean {
        return mMapsModule.isAnonymousRWTGated
    }

    fun isFastTrackEnabled(): Boolean {
        return mMapsModule.isFastTrackEnabled
    }

    fun isParkSystemOpen(): Boolean {
        // Blocks the calling thread until the provider answers.
        return runBlocking { mapsDataProvider.isParkSystemOpen() }
    }

    /**
     * Either coarse or fine location permission is enough.
     */
    fun isLocationPermissionEnabled(): Boolean {
        val coarseLocationRead: Int = ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val fineLocationRead: Int = ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        return coarseLocationRead == PackageManager.PERMISSION_GRANTED ||
                fineLocationRead == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Public rule: the user is in venue, location is on, location permission is granted, and
     * either wait times are not gated for anonymous users or the user is signed in. Unlike the
     * private list overload, it ignores POI statuses.
     */
    fun shouldShowWaitTimes(): Boolean {
        return isInVenue() &&
                WaitTimeUtils.isLocationTurnedOn(getApplication<Application>()) &&
                isLocationPermissionEnabled() &&
                (!isAnonymousRWTGated() || isUserSignedIn())
    }

    /** Posts the walking path to the POI, or null when none leads there (a shuttle is needed). */
    fun showWalkingPath(poi: Poi?): LiveData<Event<List<Position>?>> {
        val position = poi?.position
        launch {
            // A failed fetch, or a null poi whose non-null assertion throws inside runCatching,
            // posts a null path.
            val walkingPath = runCatching { mapsModuleRepository.getWalkingPath(getApplication(), poi!!).await() }.getOrNull()
            _poiWalkingPathLiveData.postValue(Event(walkingPath))
        }
        // Returns the same LiveData on every call; the path arrives later from the coroutine.
        return _poiWalkingPathLiveData
    }

    /**
     * Uses setValue, so it must run on the main thread. It also blocks inside isParkSystemOpen
     * while building the event.
     */
    fun onPoiItemSelected(poi: Poi) {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnPoiItemSelected(Event(Pair(poi, isParkSystemOpen())))
    }

    fun onReserveVirtualQueueSelected(dialogConfig: VQManagementDialogConfig) {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnVirtualQueueReserveClicked(Event(dialogConfig))
    }

    /**
     * A tap on the POI's virtual queue call to action: sign in, buy, or open the queue management
     * for the ride (to reserve, replace, or see the active reservation), or activate a session.
     */
    fun onVirtualQueueCTAClicked(virtualQueueCTA: VirtualQueueCTA, poi: Poi?) {
        // An active reservation and a standard reservation both open the standard configuration.
        // Activation opens the activate-session dialog instead of a queue configuration.
        when (virtualQueueCTA) {
            VirtualQueueCTA.SignIn -> openSingInToolTipDialog()
            VirtualQueueCTA.BuyNow -> onReserveVirtualQueueSelected(BuyConfig)
            is VirtualQueueCTA.ActiveReservation -> onReserveVirtualQueueSelected(StandardConfig(poi, virtualQueueCTA.poiId))
            is VirtualQueueCTA.ReserveNowStandard -> onReserveVirtualQueueSelected(StandardConfig(poi, virtualQueueCTA.poiId))
            is VirtualQueueCTA.ReserveNowReplace -> onReserveVirtualQueueSelected(ReplaceConfig(poi, virtualQueueCTA.poiId))
            is VirtualQueueCTA.ReserveNowActivate -> openVirtualQueueActivateSessionToolTipDialog(
                virtualQueueCTA.activateSessionModalDTO, poi, virtualQueueCTA.poiId)
        }
    }

    /** A tap on the up-sell under an active reservation opens the ride's add-ons. */
    fun onVirtualQueueUpSellClicked(activeReservation: VirtualQueueCTA.ActiveReservation, poi: Poi?) {
        onReserveVirtualQueueSelected(UpSellConfig(poi, activeReservation.poiId))
    }

    fun openVirtualQueueWaitTimeToolTipDialog() {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnVirtualQueueWaitTimeToolTipClicked(Unit)
    }

    fun openVirtualQueueActivateSessionToolTipDialog(
        activateSessionModalDTO: List<ActivateSessionModalDTO>,
        poi: Poi?,
        queueingPoiId: String?
    ) {
        // viewModelScope runs on the main thread, so setting the value directly is allowed here.
        // poi and queueingPoiId are not passed on to the event.
        viewModelScope.launch {
            mapsModuleNavigationEventMutableLiveData.value =
                MapsModuleNavigationEvent.OnVirtualQueueActivateToolTipClicked(
                    activateSessionModalDTO
                )
        }
    }

    /**
     * Wraps the action in a BasicModalDTO whose other fields are all null, so the dialog gets only
     * the callback.
     */
    fun openVirtualQueueCancelToolTipClicked(action: () -> Unit) {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnVirtualQueueCancelToolTipClicked(
                BasicModalDTO(null, null, null, null, action)
            )
    }

    /**
     * Reuses the cancel dialog's navigation event, carrying the caller's DTO unchanged.
     */
    fun openVirtualQueueReplaceToolTipClicked(basicModalDto: BasicModalDTO) {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnVirtualQueueCancelToolTipClicked(
                basicModalDto
            )
    }

    fun openSingInToolTipDialog() {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnSingInToolTipClicked(Unit)
    }

    // =========================== Associated Events For POI =============================================================================================

    /**
     * Fetch events associated with a POI by its ID.
     */
    fun getAssociatedEventsForPoi(poiId: String) {
        // A null or empty response and a failure all set null rather than an Event, so observers
        // must handle a null value.
        val resolvedAssociatedEventsLiveData = _associatedEventsForPoiLiveData

        PoiEventRepository.fetchEventsByPoiId(poiId)
            .addOnSuccessListener { response ->
                if (response != null && response.events.isNotEmpty()) {
                    resolvedAssociatedEventsLiveData.value = Event(response.events)
                } else {
                    resolvedAssociatedEventsLiveData.value = null
                }
            }
            .addOnFailureListener { exception ->
                resolvedAssociatedEventsLiveData.value = null
            }
    }

    /**
     * When associated event is clicked, emit navigation event and report analytics view entity click action
     */
    fun onAssociatedEventClicked(eventId: String, eventName: String, poiName: String) {
        // navigate to associated event
        mapsModuleNavigationEventMutableLiveData.value = MapsModuleNavigationEvent.OnPoiAssociatedEventClicked(
            Event(eventId)
        )
        // report analytics for view entity click event
        val analyticsData = Event(
            Pair(eventName, poiName)
        )
        // The value is set twice in a row. An active observer receives both events, while one that
        // becomes active later sees only this analytics event.
        mapsModuleNavigationEventMutableLiveData.value = MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked(
            analyticsData
        )
    }

    // =================================================Queueing Integration=====================================================================

    private suspend fun refreshCategories(): List<Category>? {
        // A successful list goes through modifyCategoryData, which also refreshes landmark
        // wrappers and wait times; null from the repository passes through as null.
        return try {
            val task = mapsModuleRepository.getCategories()
            Log.d(TAG, "_xxx CAT = ${!task.isNullOrEmpty()}")
            task?.let {
                modifyCategoryData(it)
            }
        } catch (e: Exception) {
            // Failures are recorded and give null, which categoriesObserver treats as POIs not
            // ready. Coroutine cancellation exceptions are left out of Crashlytics.
            if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Failures are logged and give null. When null is posted, poiWaitTimesObserver clears the
     * matched reservations and hides the badge.
     */
    private suspend fun refreshVirtualQueueWaitTimes(): QueueingPoiInfo? {
        return try {
            mapsDataProvider.fetchPoiVirtualQueueStatus()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
            null
        }
    }

    /**
     * Posts fresh guest info, or null on failure. Either way, guestEventInfoObserver then
     * rematches reservations and signals a CTA refresh.
     */
    fun getVirtualQueueState() {
        launch {
            try {
                virtualQueueGuestEventInfoMutableLiveData.postValue(
                    mapsDataProvider.getAllEventInfo()
                )
            } catch (e: Exception) {
                virtualQueueGuestEventInfoMutableLiveData.postValue(null)
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * Refreshes the VQ guest event info and the reservations matched by POI
     */
    fun refreshVQReservations() {
        launch {
            try {
                // The fetched info is passed on directly because postValue has not applied it yet,
                // so reading the LiveData here would give the old value. The observer runs the
                // matching again once the post lands.
                val virtualQueueGuestEventInfo = mapsDataProvider.getAllEventInfo()
                virtualQueueGuestEventInfoMutableLiveData.postValue(
                    virtualQueueGuestEventInfo
                )
                getVirtualQueueReservationByPoiId(virtualQueueGuestEventInfo)
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * Blocks the caller until the provider answers. A null result or any failure gives an empty
     * list, and failures are also recorded.
     */
    fun getPoiEntitlements(
        entitlements: List<QueueingEntitlement>,
        poi: QueueingPoi?
    ): List<QueueingEntitlement> {
        return runBlocking {
            try {
                mapsDataProvider.getPoiEntitlements(entitlements, poi) ?: emptyList()
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
                emptyList()
            }
        }
    }

    /**
     * Matches the guest's reservations with the virtual queue POIs and updates the virtual queue badge
     */
    private fun getVirtualQueueReservationByPoiId(
        guestEventInfo: QueueingGuestEventInfo? = null
    ) {
        // Does nothing while fast track is off, leaving earlier reservation and badge values in
        // place.
        if (!isFastTrackEnabled()) return
        val poiStatuses = virtualQueuePoiWaitTimesLiveData.value
        val guestInfo = guestEventInfo ?: virtualQueueGuestEventInfoLiveData.value
        mapsDataProvider.getActiveSession()
        // Without both wait-time data and guest info, reservations are cleared and the badge is
        // hidden.
        if (poiStatuses == null || guestInfo == null) {
            virtualQueueReservationByPoiIdMutableLiveData.postValue(null)
            showVirtualQueueBadgeMutableLiveData.postValue(Event(false))
            return
        }
        launch {
            virtualQueueReservationByPoiIdMutableLiveData.postValue(
                matchReservationsWithPoiMappedByPoi(
                    poiStatuses,
                    guestInfo
                )
            )

            // The badge follows whether the guest has any active reservation, whatever the matched
            // list holds.
            if (guestInfo.hasActiveReservation())
                showVirtualQueueBadgeMutableLiveData.postValue(Event(true))
            else
                showVirtualQueueBadgeMutableLiveData.postValue(Event(false))
        }
    }

    /**
     * Clears the matched reservations without changing the badge.
     */
    fun clearReservation() {
        virtualQueueReservationByPoiIdMutableLiveData.postValue(null)
    }

    fun refreshCategoriesNow() {
        // Runs on the IO dispatcher, hence postValue; the fetch happens now instead of waiting for
        // the five-minute timer.
        launch(Dispatchers.IO) {
            categoriesMutableLiveData.postValue(refreshCategories())
        }
    }

    fun refreshVirtualQueueWaitTimesNow() {
        // Runs an immediate wait-time refresh on IO, outside the timer.
        launch(Dispatchers.IO) {
            virtualQueuePoiWaitTimesMutableLiveData.postValue(refreshVirtualQueueWaitTimes())
        }
    }

    /**
     * Emit the go-to-account navigation event
     */
    fun goToAccount() {
        mapsModuleNavigationEventMutableLiveData.value = MapsModuleNavigationEvent.OnGoToAccountSelected
    }

    fun onBuyFastTrackClicked(rideId: String) {
        mapsModuleNavigationEventMutableLiveData.value =
            MapsModuleNavigationEvent.OnFastTrackSelected(rideId)
    }

    fun firebaseAnalyticsScreen(screenName: String) {
        screenFirebaseAnalyticsEventMutableLiveData.value = Event(screenName)
    }

    /**
     * Post whether the user is in venue and the recenter button should be shown
     */
    fun checkIsInVenue(showRecenterFAB: Boolean) {
        // Only an explicit true counts: a null in-venue value, or showRecenterFAB set to false,
        // posts false.
        if (mapsModuleRepository.getInVenueLiveData().value == true && showRecenterFAB) {
            checkIsInVenueMutableLivedata.postValue(true)
        } else {
            checkIsInVenueMutableLivedata.postValue(false)
        }
    }

    /**
     * Requests location permission at most once: only while permission is missing, the global
     * launch count is above 1 and no request time is stored. The request time is written before
     * asking, so later calls find it non-zero and skip. For example, a count of 1 does nothing,
     * and a count of 2 with no stored time requests permission and stores the time.
     */
    fun validateLocationPermissionsEnabled() {
        launch {
            getApplication<Application>()?.let { context ->
                if (!isLocationPermissionEnabled()) {
                    val globalPrefs = SharedPreferencesCoroutine.getGlobalSharedPreferencesCoroutine(context)
                    val prefs =
                        SharedPreferencesCoroutine(context, TAG)
                    val appLaunchCount = globalPrefs.getLong(
                        "COUNT_LAUNCH", 0
                    )
                    val lastPermissionRequestTime = prefs.getLong(
                        "lastPermissionRequestTimeKey", 0
                    )
                    if (appLaunchCount > 1 && lastPermissionRequestTime == 0L) {
                        // Display Permission request dialog for location permission
                        prefs.putLong(
                            "lastPermissionRequestTimeKey",
                            System.currentTimeMillis()
                        )
                        PermissionsRepository.requestLocationPermissions("Maps")
                    }
                }
            }
        }
    }

    /**
     * Consumes the flag set by mapPressedInPoiDetail. The first call after it posts an Event and
     * returns true; later calls return false until the flag is set again.
     */
    fun validateMapPressedInPoiDetail(): Boolean {
        if (mapPressedInPoiDetail) {
            mapPressedInPoiDetail = false
            mapPressedInPoiDetailMutableLiveData.postValue(Event(Unit))
            return true
        }
        return false
    }

    fun mapPressedInPoiDetail() {
        mapPressedInPoiDetail = true
    }

    /**
     * Any exception, cancellation included, becomes FailedActivation.
     */
    override suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>): ActivateVirtualQueueStatus {
        return try {
            mapsDataProvider.activateVirtualQueue(entitlementsList)
        } catch (e: Exception) {
            FailedActivation
        }
    }

    fun showVirtualQueueCTAReservationActiveOnPoiDetail(
        enterTime: String,
        useByTime: String?,
        queueingStateOnHold: Boolean,
        queueingPoi: QueueingPoi?,
        isCancellable: Boolean = true,
    ) {
        // The up-sell check suspends on provider calls, so the CTA is posted from a coroutine.
        launch {
            val isShowUpSellCTA = shouldShowUpSellCTA(queueingPoi)
            activeReservationCTAPoiMutableLiveData.postValue(
                Event(
                    ActiveReservationCTAPoi(
                        enterTime,
                        useByTime,
                        queueingStateOnHold,
                        queueingPoi,
                        isShowUpSellCTA,
                        isCancellable
                    )
                )
            )
        }
    }

    /**
     * Posts a bare Event that only signals a refresh; guestEventInfoObserver calls this on every
     * new guest info value.
     */
    fun refreshVirtualQueueCTA() = refreshVirtualQueueCTAMutableLiveData.postValue(Event(Unit))

    /**
     * Used for POI details screen. Using mPoi?.id fetch map from pair and check for a matching reservation(s)
     * or activateSession
     *
     * @parameter mPoi Fast track enabled Poi
     */
    fun startVqCTAinPoiDetailFragment(mPoi: Poi?, refreshActiveReservation: Boolean = false) {
        launch {
            // Stops when fast track is off or when the queue statuses hold no entry for this POI's
            // id.
            if (!isFastTrackEnabled()) return@launch
            val poiStatuses =
                virtualQueuePoiWaitTimesLiveData.value
            val poi = poiStatuses
                ?.te2PoiIdMap
                ?.get(mPoi?.id) ?: return@launch
            var guestEventInfo: QueueingGuestEventInfo? = null
            // Reuses the matched reservations unless they are missing or empty, or a refresh was
            // asked for. In that case guest info is fetched once, kept for reuse below, and
            // matched against the current statuses, giving null if either is missing.
            val reservations = virtualQueueReservationByPoiIdLiveData.value
                ?.takeIf { it.isNotEmpty() && !refreshActiveReservation }
                ?: run {
                    val guestInfo =
                        mapsDataProvider.getAllEventInfo()
                    guestEventInfo = guestInfo
                    virtualQueuePoiWaitTimesLiveData.value?.let { currentPoiStatuses ->
                        guestInfo?.let {
                            matchReservationsWithPoiMappedByPoi(
                                currentPoiStatuses,
                                it
                            )
                        }
                    }
                }
            // Holds the matching pair, not a flag; null means the guest has no reservation for
            // this POI.
            val hasActiveReservation = reservations?.firstOrNull { it.first == mPoi?.id }

            // Order matters. A full, nearly full, indefinitely closed or non-operational queue, or
            // a closed park system, shows no CTA at all, even for a guest holding a reservation
            // here. The sign-in prompt is then checked before the active reservation card.
            if (
                !isFastTrackEnabled() ||
                poi.state == QueueingPoiState.FULL_AND_CLOSED ||
                poi.state == QueueingPoiState.FULL ||
                poi.state == QueueingPoiState.NEARLY_FULL ||
                poi.state == QueueingPoiState.CLOSED_INDEFINITELY ||
                poi.state == QueueingPoiState.NOT_OPERATIONAL ||
                !isParkSystemOpen()
            ) {
                return@launch
            } else if (!isAnonymousRWTGated() && !isUserSignedIn() && shouldShowWaitTimes()) {
                // Sign In Button
                virtualQueueCTAMutableLiveData.postValue(
                    Event(VirtualQueueCTA.SignIn)
                )
                return@launch
            } else if (hasActiveReservation != null) {
                // Active Reservation card
                val isQueuePoiOnHold =
                    poi.state == QueueingPoiState.CLOSED || poi.state == QueueingPoiState.FULL_AND_CLOSED
                val isShowUpSellCTA = shouldShowUpSellCTA(poi)

                virtualQueueCTAMutableLiveData.postValue(
                    Event(
                        VirtualQueueCTA.ActiveReservation(
                            poi.id,
                            hasActiveReservation.second.enterTime,
                            hasActiveReservation.second.useByTime,
                            isQueuePoiOnHold,
                            isShowUpSellCTA,
                            hasActiveReservation.second.cancelable
                        )
                    )
                )
                return@launch
            } else if (!shouldShowWaitTimes()) {
                // If location is off or below conditions active session / primarySessionActivation not met then don't show CTA for cards other than active reservation card
                return@launch
            } else {
                // Guest info is fetched only if the reservation lookup above did not fetch it
                // already.
                guestEventInfo = guestEventInfo ?: mapsDataProvider.getAllEventInfo()

                val activatedSession = mapsDataProvider.getActiveSession()
                val isSessionActivated = activatedSession?.isActiveAndUsable ?: false

                // Missing guest info or a signed-out user gets the sign-in prompt, even after the
                // earlier sign-in check.
                if (guestEventInfo == null || !isUserSignedIn()) {
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(VirtualQueueCTA.SignIn)
                    )
                } else if (isSessionActivated && !guestEventInfo!!.hasActiveAndPrimaryReservations()) {
                    // With an active session, a guest without active primary reservations gets a
                    // standard reservation, and one with them gets a replace.
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(
                            VirtualQueueCTA.ReserveNowStandard(poi.id)
                        )
                    )
                } else if (isSessionActivated && guestEventInfo!!.hasActiveAndPrimaryReservations()) {
                    // Edit reservation
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(VirtualQueueCTA.ReserveNowReplace(poi.id))
                    )
                    return@launch
                } else if (
                    !isSessionActivated &&
                    getPoiEntitlements(
                        guestEventInfo!!.userValidEntitlements(),
                        poi
                    ).isNotEmpty()
                ) {
                    // ActivateSession -> Enter Park
                    val activateSessionModalDTO =
                        guestEventInfo!!.entitlementMap.values
                            .filter {
                                // Without an active session but with entitlements valid for this
                                // POI, usable entitlements are grouped by groupId into one
                                // activation entry each. Each entry is typed by its group's first
                                // entitlement. For example, usable A1 and A2 in group A plus B1 in
                                // group B give two entries, [A1, A2] and [B1].
                                it.state == QueueingEntitlementState.USABLE
                            }
                            .groupBy { it.groupId }.mapNotNull {
                                if (it.value.isEmpty()) return@mapNotNull null
                                ActivateSessionModalDTO(
                                    it.value[0].entitlementType,
                                    it.value.map { entitlement -> entitlement.id }.toMutableList()
                                )
                            }
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(VirtualQueueCTA.ReserveNowActivate(poi.id, activateSessionModalDTO))
                    )
                    return@launch
                } else if (
                    getPoiEntitlements(
                        guestEventInfo!!.userValidEntitlements(),
                        poi
                    ).isEmpty()
                ) {
                    // Buy now, primary and add on
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(VirtualQueueCTA.BuyNow)
                    )
                    return@launch
                } else if (guestEventInfo!!.isBuyNow) {
                    virtualQueueCTAMutableLiveData.postValue(
                        Event(VirtualQueueCTA.BuyNow)
                    )
                    return@launch
                }
            }
        }
    }

    /**
     * Returns false without an active session or a queue POI. Otherwise it returns true when the
     * provider's add-ons for this session and POI include at least one whose isDisabled is
     * explicitly false; null does not count.
     */
    private suspend fun shouldShowUpSellCTA(queueingPoi: QueueingPoi?): Boolean {
        return (mapsDataProvider.getActiveSession() ?: return false).let { session ->
            queueingPoi
                ?.takeIf { poi ->
                    val poiBasedUpsell: List<QueueingAddOn>? =
                        mapsDataProvider.getUpsellAddons(
                            session,
                            poi
                        )
                    poiBasedUpsell
                        ?.any { it.isDisabled == false } ?: false
                } != null
        }
    }

    /**
     * @return pair of Poi and IsQueueingPoiOnHold state for active Reservation Blurb
     */
    fun getPoiWithActiveReservation(poi: Poi): Pair<Poi, Boolean> {
        // With fast track off, the POI comes back unchanged and not on hold.
        if (!isFastTrackEnabled()) return Pair(poi, false)
        // The tags are copied too, so the tag added below stays off the given POI.
        val poiCopy = poi.copy(tags = poi.tags.toMutableList())
        val poiStatuses =
            virtualQueuePoiWaitTimesLiveData.value
        // Uses the cached queue statuses and, when they lack this POI, blocks on a fresh status
        // fetch.
        val queueingPoi = poiStatuses?.te2PoiIdMap?.get(poiCopy.id)
            ?: runBlocking {
                mapsDataProvider.fetchPoiVirtualQueueStatus()
            }
                ?.te2PoiIdMap?.get(poiCopy.id)
        val isQueuePoiOnHold =
            queueingPoi?.state == QueueingPoiState.CLOSED || queueingPoi?.state == QueueingPoiState.FULL_AND_CLOSED

        // A POI that already carries the tag is returned without looking up reservations.
        if (poiCopy.tags.any { it.label == "ActiveReservation" }) {
            return Pair(poiCopy, isQueuePoiOnHold)
        }
        val reservations = virtualQueueReservationByPoiIdLiveData.value
        // The cached list is keyed by the app's POI id. Without that list, the guest's reservation
        // map is read by the queue POI's id, fetching guest info with a blocking call when none is
        // cached. A cached list with no entry for this POI adds no tag.
        val reservation =
            if (reservations != null) {
                reservations.firstOrNull { it.first == poiCopy.id }?.second
            } else {
                val guestInfo = virtualQueueGuestEventInfoMutableLiveData.value
                    ?: runBlocking {
                        mapsDataProvider.getAllEventInfo()
                    }
                val reservationMap =
                    if (guestInfo != null)
                        guestInfo.getActiveReservationsMapByPoi()
                    else
                        null
                reservationMap?.get(queueingPoi?.id)
            }
        // Any old ActiveReservation tag is removed before the new one, built from the
        // reservation's enter, use-by and cancellable fields, is added to the copy.
        reservation?.let { res ->
            poiCopy.tags.removeAll { queueTags ->
                queueTags.label == "ActiveReservation"
            }
            poiCopy.tags.add(
                Tag(
                    null,
                    "ActiveReservation",
                    null,
                    res.enterTime,
                    "-1",
                    true,
                    res.useByTime,
                    null,
                    null,
                    null,
                    res.cancelable
                )
            )
        }
        return Pair(poiCopy, isQueuePoiOnHold)
    }

    /**
     * Selects which list wrapPois posts to.
     */
    enum class WrappedState { STANDARD, HIGHLIGHTED, LANDMARK }

    companion object {
        /**
         * Compared with each POI's layoutType when picking landmarks.
         */
        private const val LANDMARK = "landmark"
        private const val TAG = "MapsModuleViewModel"
    }
}
