/*
 * Keeps one process-wide VenueModule, made by initialize and reached through instance, which
 * throws until then. start loads the venues and posts the first one to show. getCurrentVenue and
 * getVenueDetail both go through getVenueById, so a venue that cannot be loaded surfaces as
 * IllegalStateException. The current id starts from the config's venueId and changes through
 * setCurrentVenueId, or in start when it is empty.
 */
package com.renvodex.android.te2.venue

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.VenueDetail

/**
 * Loads the app's venues (memory, then cache, then the app server) and knows the current venue.
 */
class VenueModule private constructor(val config: VenueModuleConfig, application: Application) {

    /**
     * All loading goes through this one data manager, built with its own VenueCache over the same
     * config.
     */
    private val dataManager = VenueDataManager(application, config, VenueCache(application, config))

    /**
     * Volatile so a write from setCurrentVenueId or start is seen by getCurrentVenue on any
     * thread.
     */
    @Volatile
    private var currentVenueId: String = config.baseSettings.venueId

    private val venueInitializedLiveData = MutableLiveData<Venue>()

    /**
     * Loads the venues, keeping the order of venueIds with null for a venue that could not be
     * loaded, then posts the current venue (or the first loaded one) to onVenueInitialized.
     */
    suspend fun start(venueIds: List<String>): List<Venue?> {
        val venues = dataManager.requestVenueList(venueIds)
        // For ids [a, b, c] loading as [null, B, C], current id "c" picks C, and current id "x"
        // falls back to B, the first non-null.
        val initialVenue = venues.firstOrNull { it?.id == currentVenueId } ?: venues.firstOrNull { it != null }
        if (initialVenue != null) {
            // Only an empty current id is replaced; a non-empty id that matched nothing stays,
            // even though the fallback venue is posted.
            if (currentVenueId.isEmpty()) currentVenueId = initialVenue.id
            // postValue lets start run on any thread. Nothing is posted when every venue failed,
            // and of several posts made before dispatch only the last reaches observers.
            venueInitializedLiveData.postValue(initialVenue)
        }
        return venues
    }

    fun onVenueInitialized(): LiveData<Venue> = venueInitializedLiveData

    suspend fun getCurrentVenue(): Venue = getVenueById(currentVenueId)

    /**
     * Throws when the venue is neither known nor can be loaded.
     */
    suspend fun getVenueById(venueId: String): Venue =
            dataManager.requestVenueById(venueId) ?: throw IllegalStateException("venue $venueId could not be loaded")

    fun setCurrentVenueId(venueId: String) {
        currentVenueId = venueId
    }

    /**
     * The venue's detail with the id detailId; an empty detail when the venue has none.
     */
    suspend fun getVenueDetail(venueId: String, detailId: String): VenueDetail =
            getVenueById(venueId).details?.firstOrNull { it?.id == detailId } ?: VenueDetail()

    companion object {
        @Volatile
        private var venueModule: VenueModule? = null

        @JvmStatic
        fun initialize(config: VenueModuleConfig, application: Application) {
            // Each call replaces the held module, so a second initialize drops the earlier one and
            // its data manager.
            venueModule = VenueModule(config, application)
        }

        // Renamed so the property getter does not clash on the JVM with getInstance, which Java
        // callers use as a static call.
        @get:JvmName("instance")
        val instance: VenueModule
            get() = venueModule ?: throw IllegalStateException("VenueModule.initialize has not been called")

        @JvmStatic
        fun getInstance(): VenueModule = instance
    }
}
