/*
 * Holds the current venue id and forwards category, POI, event and park-status requests to a data
 * bridge that the module sets later. The suspend calls return null or false while no bridge is
 * set, but fetchCategories needs the bridge to be set first.
 */
package io.te2.poi

import androidx.annotation.VisibleForTesting
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.model.Category

class PoiDataProvider(val poiModuleConfig: PoiModuleConfig) {

    var currentVenueId: String? = poiModuleConfig.baseModuleConfig.venueId
        private set

    @VisibleForTesting
    var poiModuleDataBridge: PoiModule.PoiModuleDataBridge? = null

    /**
     * Null ids and unchanged ids are ignored. A new id is also written to the shared config, so
     * anything reading the config sees the same venue.
     */
    fun setVenueId(venueId: String?) {
        if (venueId != null && venueId != currentVenueId) {
            currentVenueId = venueId
            poiModuleConfig.baseModuleConfig.venueId = venueId
        }
    }

    fun fetchPlaceholderDrawable(): Int {
        return R.drawable.ic_flower_placeholder
    }

    fun fetchCategories(): Task<List<Category>> {
        return poiModuleDataBridge!!.fetchCategories()
    }

    suspend fun getAllPois(): QueueingPoiInfo? {
        return poiModuleDataBridge?.getAllPois()
    }

    suspend fun getAllEventInfo(): QueueingGuestEventInfo? {
        return poiModuleDataBridge?.getAllEventInfo()
    }

    suspend fun isParkSystemOpen(): Boolean {
        return poiModuleDataBridge?.isParkSystemOpen() ?: false
    }
}
