/*
 * Holds module-wide state for the events feature and hands data requests to a bridge supplied by
 * the host app. The host calls init with the application and config, then assigns dataRetriever,
 * which starts a background fetch that sets the venue time zone. setCurrentVenue switches venues,
 * refetches the time zone when the id changes and notifies Events2Repository. In-venue flags are
 * stored separately for each venue id.
 */
package com.renvodex.android.te2.events

import android.app.Activity
import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.events.dataprovider.EventsModuleConfig
import com.renvodex.android.te2.events.events2.Events2Repository
import com.renvodex.android.te2.maps.sdk.exception.CannotReachDestinationException
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Venue
import java.util.TimeZone
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import net.danlew.android.joda.JodaTimeAndroid

object Events2Module : CoroutineScope {

    /**
     * Parent job of every coroutine launched from this object, so cancelling it cancels pending
     * venue fetches.
     */
    val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext = Dispatchers.Default + job

    /**
     * Supplies venue, location, map and connectivity data from the host app to the events module.
     */
    interface Events2ModuleAppRepositoryBridge {
        suspend fun getMapPoisAsync(venueId: String): List<Poi>
        suspend fun fetchVenue(): Venue?
        suspend fun getLastKnownLocationAsync(): Location
        fun getWalkingPath(poi: Poi): Task<List<Position>>

        @Throws(CannotReachDestinationException::class)
        suspend fun getWalkingTimeTask(poi: Poi): Long
        fun getWalkingTimeText(walkingTime: Long?): String
        fun launchPoiDetails(context: Activity, poi: Poi)
        fun launchWalkingManActivity(context: Activity, destinationIdentifier: String)
        fun shouldShowWalkingDirections(): Boolean
        fun getHasInternetConnectionLiveData(): LiveData<Boolean>
    }

    /**
     * The time zone update runs later on Dispatchers.Default, so currentVenueTimeZone keeps its
     * previous value until fetchVenue returns. A null bridge or a null venue leaves the value
     * unchanged.
     */
    var dataRetriever: Events2ModuleAppRepositoryBridge? = null
        set(value) {
            field = value
            launch {
                value?.fetchVenue()?.let { venue ->
                    currentVenueTimeZone = TimeZone.getTimeZone(venue.timeZone)
                }
            }
        }

    internal lateinit var application: Application
    internal lateinit var venueId: String

    internal lateinit var config: EventsModuleConfig

    /**
     * Starts as the device default zone. Reading it throws IllegalStateException while
     * dataRetriever is null, even though a stored value exists.
     */
    var currentVenueTimeZone: TimeZone = TimeZone.getDefault()
        get() {
            if (dataRetriever == null) {
                throw IllegalStateException("please set dataRetriever first")
            }
            return field
        }
        internal set

    private val inVenueMap: MutableMap<String /*venue id*/, Boolean /*isInVenue?*/> = mutableMapOf()


    /**
     * Must run before setCurrentVenue or isUserInVenue, which read the lateinit fields and
     * otherwise throw UninitializedPropertyAccessException.
     */
    fun init(application: Application, config: EventsModuleConfig) {
        this.application = application
        this.config = config
        venueId = config.baseSettings.venueId
        JodaTimeAndroid.init(application)
    }

    suspend fun setCurrentVenue(venueId: String) {
        // The old id is captured before it is overwritten so the check below can compare the two.
        // Setting venue "A" twice skips the second fetch but still notifies the repository.
        val cachedVenueId = this.venueId
        config.baseSettings.venueId = venueId
        this.venueId = venueId

        if (cachedVenueId != venueId) {
            dataRetriever!!.fetchVenue()?.let { venue ->
                currentVenueTimeZone = TimeZone.getTimeZone(venue.timeZone)
            }
        }

        Events2Repository.onVenueChanged()
    }

    /**
     * Uses !!, so an unset dataRetriever throws NullPointerException here, unlike the
     * IllegalStateException thrown by the getters below.
     */
    suspend fun getAllPoi(venueId: String): List<Poi> = dataRetriever!!.getMapPoisAsync(venueId)

    suspend fun getLastKnownLocation(): Location? {
        return dataRetriever!!.getLastKnownLocationAsync()
    }

    fun getHasInternetConnectionLiveData() = dataRetriever?.getHasInternetConnectionLiveData()
        ?: throw IllegalStateException("please set dataRetriever first")

    /**
     * Also throws when the bridge returns a null venue, with the same message as a missing bridge.
     */
    suspend fun getVenue(): Venue =
        dataRetriever?.fetchVenue() ?: throw IllegalStateException("must set dataRetriever before using events module")

    fun setInVenue(isInVenue: Boolean, venueId: String) {
        inVenueMap[venueId] = isInVenue
    }

    fun isUserInVenue() = isInVenue(venueId)

    /**
     * Venue ids never passed to setInVenue count as not in the venue.
     */
    private fun isInVenue(venueId: String) = inVenueMap[venueId] ?: false
}
