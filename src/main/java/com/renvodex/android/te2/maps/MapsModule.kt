/*
 * A process-wide singleton created through createMapsModule and read through instance, which
 * throws until then. Construction wires a MapDataManager into the config, opens the venue map
 * session, and builds the MapsDataProvider from that config. It then observes the location
 * LiveData for as long as the module lives. Feature flags start from config values and the host
 * can change them later; wait times fall back to the POI module's setting. The host's repository
 * bridge reaches the data provider through setDataBridge.
 */
package com.renvodex.android.te2.maps

import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import com.solleto.queueing.dto.QueueingActiveSession
import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import android.app.Activity
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.dataprovider.MapsModuleConfig
import com.renvodex.android.te2.maps.sdk.MapDataManager
import com.renvodex.android.te2.maps.sdk.MapSessionImpl
import com.renvodex.android.te2.maps.sdk.SDKConfig
import com.renvodex.te2.core.ActivateVirtualQueueStatus
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import com.renvodex.te2.core.model.Venue
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModule
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The maps module: the venue map session, the maps data provider and the app's bridge. Location
 * fixes from the app's location LiveData are placed on the venue map while a map is on screen.
 */
class MapsModule private constructor(
        private val config: MapsModuleConfig,
        sdkConfig: SDKConfig,
        val application: Application,
        val locationLiveData: LiveData<Location>
) {

    /**
     * What the maps module asks of the app: the venue, event details and the virtual queue.
     */
    interface MapsModuleAppRepositoryBridge {
        suspend fun fetchVenue(): Venue
        fun launchEventDetails(activity: Activity, eventId: String)
        suspend fun activateVirtualQueue(entitlementsList: List<ActivateSessionModalDTO>, venueId: String): ActivateVirtualQueueStatus?
        suspend fun getAllEventInfo(venueId: String): QueueingGuestEventInfo?
        suspend fun getPoiEntitlements(entitlements: List<QueueingEntitlement>, poi: QueueingPoi?): List<QueueingEntitlement>?
        suspend fun getAllPois(venueId: String): QueueingPoiInfo?
        suspend fun getUpsellAddons(activeSession: QueueingActiveSession?, poi: QueueingPoi): List<QueueingAddOn?>?
        suspend fun hasPoiAddon(activeSession: QueueingActiveSession?, poi: QueueingPoi): Boolean?
        suspend fun getActiveSession(): QueueingActiveSession?
        suspend fun isParkSystemOpen(): Boolean?
        suspend fun getEntitlementTypeDisplayLabel(entitlementType: String, locale: String, venueId: String): String?
    }

    private val mapDataManager: MapDataManager = MapDataManager(sdkConfig, application, this)
    val mapSession: MapSessionImpl
    val mapsDataProvider: MapsDataProvider
    val mapsModuleAnalytics: MapsModuleAnalytics = config.moduleAnalytics
    /** Set by the host activity for the venue shown; until then the app's ride wait times setting, which the POI module holds. */
    var waitTimesEnabled: Boolean? = null
    /**
     * A null waitTimesEnabled means it was never set. Once the host sets a value, even false, it
     * wins over the POI module setting.
     */
    val isWaitTimesEnabled: Boolean
        get() = waitTimesEnabled ?: PoiModule.getInstance().isRideWaitTimesEnabled
    /**
     * Starts from config.fastPassEnabled; the host may change it later.
     */
    var anonymousRWTGated: Boolean = config.fastPassEnabled
    val isAnonymousRWTGated: Boolean
        get() = anonymousRWTGated
    var fastTrackEnabled: Boolean = config.isVQFastTrackEnabled
    val isFastTrackEnabled: Boolean
        get() = fastTrackEnabled
    var shuttleEnabled: Boolean = false
    val isShuttleEnabled: Boolean
        get() = shuttleEnabled
    var moduleListener: MapsModuleListener? = null
    /**
     * Gates location handling: fixes that arrive while this is false are dropped, not queued.
     */
    private var isMapVisible = false

    val venueId: String
        get() = config.baseSettings.venueId

    val mapsModuleRepository: MapsModuleRepository
        get() = MapsModuleRepository.getInstance()

    init {
        // Order matters here. mapDataManager and mapSession are stored in config before
        // MapsDataProvider is built from it, so the provider is constructed with both in place.
        config.mapDataManager = mapDataManager
        // The session is opened for the base venue together with the tapped-in venue and map
        // version held in config.
        mapSession = mapDataManager.getMapSession(config.baseSettings.venueId, config.tappedInVenueId, config.tappedInVenueMapVersion)
        config.mapSession = mapSession
        mapsDataProvider = MapsDataProvider(config)
        // observeForever needs no lifecycle owner, so the observer stays registered as long as the
        // module lives. Null fixes are skipped.
        locationLiveData.observeForever { location ->
            if (location != null && isMapVisible) {
                GlobalScope.launch {
                    // The data provider hears of the fix before the repository's user position is
                    // updated, inside the same coroutine.
                    mapsDataProvider.onLocationChanged(location.latitude, location.longitude, location.accuracy)
                    mapsModuleRepository.updateUserPosition(location)
                }
            }
        }
    }

    fun setDataBridge(bridge: MapsModuleAppRepositoryBridge) {
        // Replaces any bridge set earlier.
        mapsDataProvider.mapsAppRepositoryBridge = bridge
    }

    suspend fun setVenueId(venueId: String) {
        mapsDataProvider.setCurrentVenueId(venueId)
    }

    fun isUserInVenue(): Boolean = mapsModuleRepository.isInVenue()

    /**
     * While a map is on screen the last known location is placed on it at once.
     */
    fun setMapIsVisible(isVisible: Boolean) {
        isMapVisible = isVisible
        val location = locationLiveData.value
        // The LiveData only emits on new fixes, so showing the map pushes the last known fix right
        // away instead of waiting. Hiding the map only stops later fixes.
        if (isVisible && location != null) {
            // Only the repository position is updated here, not the data provider.
            GlobalScope.launch { mapsModuleRepository.updateUserPosition(location) }
        }
    }

    fun getPoiName(poiId: String): String = mapsDataProvider.getPoiName(poiId)

    companion object {
        // Null until createMapsModule stores the module.
        private var sInstance: MapsModule? = null

        val instance: MapsModule
            // Throws IllegalStateException when createMapsModule has not run yet.
            @JvmName("instance") get() = sInstance ?: throw IllegalStateException("Call createMapsModule() first")

        @JvmStatic
        fun getInstance(): MapsModule = instance

        @JvmStatic
        fun createMapsModule(config: MapsModuleConfig, sdkConfig: SDKConfig, application: Application,
                             locationLiveData: LiveData<Location>, onCreated: () -> Unit): MapsModule =
                MapsModule(config, sdkConfig, application, locationLiveData).also {
                    // Each call builds a new module and makes it the instance.
                    sInstance = it
                    // onCreated runs after sInstance is set, so the callback can already read
                    // instance.
                    onCreated()
                }

        @JvmStatic
        fun registerModuleListener(listener: MapsModuleListener) {
            // Throws through instance if the module has not been created yet.
            instance.moduleListener = listener
        }
    }
}
