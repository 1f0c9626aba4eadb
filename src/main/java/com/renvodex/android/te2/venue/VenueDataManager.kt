/*
 * Resolves venues by id through three layers on the IO dispatcher: an in-memory map, then
 * VenueCache, then VenueWebService. Successful web responses are written to the cache along with
 * their headers, which set the cache TTL. Every outcome, including failures, is recorded in the
 * in-memory map.
 */
package com.renvodex.android.te2.venue

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.te2.core.model.Venue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap

class VenueDataManager(context: Context, config: VenueModuleConfig, cacheManager: VenueCache) {

    private val cacheManager: VenueCache
    private val webService : VenueWebService

    init {
        this.cacheManager = cacheManager
        this.webService = VenueWebService(context, config.baseSettings.baseUrl, config.baseSettings.interceptor)
    }

    /**
     * A null value counts as a miss, so an id whose fetch failed is tried again on the next call.
     */
    private var venueRequestsMap = HashMap<String,Venue?>() // holds venue data keyed to venueId, eliminating duplicate requests

    /**
     * Gets the venue from memory, from the cache or from VenueWebService, in that order.
     */
    suspend fun requestVenueById(venueId: String): Venue? = withContext(Dispatchers.IO) {
        // no network calls if this venue was already loaded
        val requestedVenue = venueRequestsMap[venueId]
        if (requestedVenue != null) {
            return@withContext requestedVenue
        }
        // no network calls if the property is already cached
        var venue: Venue? = null
        try {
            venue = cacheManager.getCachedVenue(venueId)
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
        if (venue != null) {
            venueRequestsMap[venueId] = venue
        } else {
            val source = TaskCompletionSource<Venue?>()
            venueRequestsMap[venueId] = try {
                val venueInfo = webService.getVenueInfo(venueId)
                val responseVenue = venueInfo.first
                val headers = venueInfo.second
                source.setResult(venueInfo.first)

                // cache the response
                cacheManager.cacheVenue(venueId, responseVenue, headers)
                responseVenue
            } catch (exception: java.lang.Exception) {
                source.setResult(null)
                exception.printStackTrace()
                null
            }
        }
        venueRequestsMap[venueId]
    }

    /**
     * Fetches one id at a time, in order, so the result matches venueIds in length and position,
     * with null for ids that failed. A repeated id that already succeeded is served from memory.
     */
    suspend fun requestVenueList(venueIds: List<String>): List<Venue?> {
        val venueList = ArrayList<Venue?>()
        for (id in venueIds) {
            val venue : Venue? = requestVenueById(id)
            venueList.add(venue)
        }
        return venueList
    }

}
