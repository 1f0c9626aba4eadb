/*
 * Builds one shared module instance with create, which loads wait-time resources from the
 * application context and stores the instance for getInstance. The module owns a PoiDataProvider,
 * passes the data bridge and venue id to it, and mirrors the signed-in flag into LiveData. create
 * must run before getInstance, or getInstance throws.
 */
package io.te2.poi

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.model.Category
import io.te2.poi.util.WaitTimeUtils

class PoiModule private constructor(private val poiModuleConfig: PoiModuleConfig) {

    @VisibleForTesting
    var poiDataProvider = PoiDataProvider(poiModuleConfig)

    private val isUserSignedInMutableLiveData = MutableLiveData<Boolean>()
    val isUserSignedInLiveData: LiveData<Boolean>
        get() = isUserSignedInMutableLiveData

    val isRideWaitTimesEnabled: Boolean = poiModuleConfig.isRideWaitTimesEnabled

    var isAnonymousRWTGated: Boolean = false
    var isLocationRWTGated: Boolean = false

    var isUserSignedIn: Boolean = poiModuleConfig.isUserSignedIn
        set(value) {
            field = value
            isUserSignedInMutableLiveData.postValue(field)
        }

    /**
     * A property initializer sets the backing field without running the custom setter, so the
     * configured sign-in value is posted here to give observers a first value.
     */
    init {
        isUserSignedInMutableLiveData.postValue(poiModuleConfig.isUserSignedIn)
    }

    interface PoiModuleDataBridge {
        fun fetchCategories(): Task<List<Category>>
        suspend fun getAllPois(): QueueingPoiInfo
        suspend fun getAllEventInfo(): QueueingGuestEventInfo
        suspend fun isParkSystemOpen(): Boolean?
    }

    fun setDataBridge(poiModuleDataBridge: PoiModuleDataBridge) {
        poiDataProvider.poiModuleDataBridge = poiModuleDataBridge
    }

    fun setVenueId(venueId: String) {
        poiDataProvider.setVenueId(venueId)
    }

    fun isFastTrackEnabled(): Boolean {
        return poiModuleConfig.isFastTrackEnabled
    }

    companion object {

        private var sInstance: PoiModule? = null

        @JvmStatic
        fun create(poiModuleConfig: PoiModuleConfig): PoiModule {
            WaitTimeUtils.initializeResources(
                poiModuleConfig.baseModuleConfig.application.applicationContext
            )
            return PoiModule(poiModuleConfig).also { sInstance = it }
        }

        @JvmStatic
        fun getInstance() : PoiModule {
            return sInstance ?: throw IllegalStateException("Call create() first")
        }
    }

}
