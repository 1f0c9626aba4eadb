/*
 * Every track method sends one request and returns normally only on a 2xx status, otherwise it
 * throws; the get methods also return the decoded body. A single Retrofit client is built per
 * instance, and all calls share its Moshi setup and its optional interceptor. Enter or exit is
 * chosen by a Boolean that becomes a path segment.
 */
package com.renvodex.te2.core.api.tracker

import com.renvodex.te2.core.model.AppConfig
import com.renvodex.te2.core.model.AppNotificationStateEvent
import com.renvodex.te2.core.model.BeaconEvent
import com.renvodex.te2.core.model.BeaconEventAdapter
import com.renvodex.te2.core.model.BeaconInfo
import com.renvodex.te2.core.model.CouponActionEvent
import com.renvodex.te2.core.model.GeofenceInfo
import com.renvodex.te2.core.model.MessageActionEvent
import com.renvodex.te2.core.model.MessageLinkTappedEvent
import com.renvodex.te2.core.model.RegionEvent
import com.renvodex.te2.core.model.RegionEventAdapter
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.Date

/**
 * Sends the app's tracker events (message actions and link taps, notification state, coupons,
 * venue / geofence / beacon enter and exit, location updates) to the app server, and reads the
 * tracker's settings and a venue's geofences and beacons from it. Region and beacon events are
 * written by their hand-made adapters; the others by their generated ones.
 */
class TrackerRetrofitWebService(baseUrl: String, interceptor: Interceptor?) {

    /**
     * Moshi consults adapters in the order they are added, so the hand-made RegionEvent and
     * BeaconEvent adapters and the nullable RFC 3339 Date adapter win over the reflective Kotlin
     * factory, which addLast keeps as the fallback for every other type.
     */
    private val retrofitService: RetrofitTrackerApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder()
                    .add(RegionEvent::class.java, RegionEventAdapter())
                    .add(BeaconEvent::class.java, BeaconEventAdapter())
                    .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                    .addLast(KotlinJsonAdapterFactory())
                    .build()))
            .client(SharedOkHttpClient.newOkHttpClientBuilder.apply {
                // With a null interceptor the client is built unchanged.
                interceptor?.let { addInterceptor(it) }
            }.build())
            .build()
            .create(RetrofitTrackerApi::class.java)

    /**
     * The four event kinds in this group all post to tracker/events; only the body differs between
     * them.
     */
    suspend fun trackMessageLinkTapped(event: MessageLinkTappedEvent) {
        checkResponse(retrofitService.postMessageLinkTapped(event))
    }

    suspend fun trackMessageAction(event: MessageActionEvent) {
        checkResponse(retrofitService.postMessageAction(event))
    }

    suspend fun trackAppNotificationState(event: AppNotificationStateEvent) {
        checkResponse(retrofitService.postAppNotificationState(event))
    }

    suspend fun trackCouponAction(event: CouponActionEvent) {
        checkResponse(retrofitService.postCouponAction(event))
    }

    /**
     * Location updates have their own endpoint but use the same RegionEvent adapter as venue and
     * geofence transitions.
     */
    suspend fun trackLocationUpdated(event: RegionEvent) {
        checkResponse(retrofitService.postLocation(event))
    }

    /**
     * Example: venueId v1 with entered true posts to tracker/venues/v1/enter; with false it posts
     * to tracker/venues/v1/exit.
     */
    suspend fun trackVenueEnterExit(venueId: String, entered: Boolean, event: RegionEvent) {
        checkResponse(retrofitService.postVenueTransition(venueId, transition(entered), event))
    }

    suspend fun trackGeofenceEnterExit(geofenceId: String, entered: Boolean, event: RegionEvent) {
        checkResponse(retrofitService.postGeofenceTransition(geofenceId, transition(entered), event))
    }

    /**
     * Beacon transitions carry no id in the path; the beacon is identified only by the BeaconEvent
     * body.
     */
    suspend fun trackBeaconEnterExit(entered: Boolean, event: BeaconEvent) {
        checkResponse(retrofitService.postBeaconTransition(transition(entered), event))
    }

    /**
     * Reuses the beacon transition endpoint, with standing-offer in place of enter or exit.
     */
    suspend fun trackBeaconStandingOffer(event: BeaconEvent) {
        checkResponse(retrofitService.postBeaconTransition("standing-offer", event))
    }

    /**
     * Throws on a non-2xx status and returns null when a successful reply has no body; the
     * geofence and beacon lists behave the same way.
     */
    suspend fun getAppConfig(appId: String): AppConfig? = bodyOf(retrofitService.getAppConfig(appId))

    suspend fun getGeofences(venueId: String): List<GeofenceInfo>? = bodyOf(retrofitService.getGeofences(venueId))

    suspend fun getBeacons(venueId: String): List<BeaconInfo>? = bodyOf(retrofitService.getBeacons(venueId))

    /**
     * The only two transition segments; a Boolean cannot produce any other.
     */
    private fun transition(entered: Boolean) = if (entered) "enter" else "exit"

    /**
     * Checks the status first, so a body is returned only from a successful reply.
     */
    private fun <T> bodyOf(response: Response<T>): T? {
        checkResponse(response)
        return response.body()
    }

    /**
     * The thrown message carries only the status code, not which call failed.
     */
    private fun checkResponse(response: Response<*>) {
        if (!response.isSuccessful) {
            throw IllegalStateException("response code was ${response.code()}")
        }
    }

    /**
     * Suspend functions that return Response do not throw on error statuses, which is why every
     * wrapper above calls checkResponse.
     */
    interface RetrofitTrackerApi {
        @POST("tracker/events")
        suspend fun postMessageLinkTapped(@Body event: MessageLinkTappedEvent): Response<Unit>

        @POST("tracker/events")
        suspend fun postMessageAction(@Body event: MessageActionEvent): Response<Unit>

        @POST("tracker/events")
        suspend fun postAppNotificationState(@Body event: AppNotificationStateEvent): Response<Unit>

        @POST("tracker/events")
        suspend fun postCouponAction(@Body event: CouponActionEvent): Response<Unit>

        @POST("tracker/location")
        suspend fun postLocation(@Body event: RegionEvent): Response<Unit>

        @POST("tracker/venues/{venueId}/{transition}")
        suspend fun postVenueTransition(@Path("venueId") venueId: String, @Path("transition") transition: String,
                                        @Body event: RegionEvent): Response<Unit>

        @POST("tracker/geofences/{geofenceId}/{transition}")
        suspend fun postGeofenceTransition(@Path("geofenceId") geofenceId: String, @Path("transition") transition: String,
                                           @Body event: RegionEvent): Response<Unit>

        @POST("tracker/beacons/{transition}")
        suspend fun postBeaconTransition(@Path("transition") transition: String, @Body event: BeaconEvent): Response<Unit>

        @GET("apps/{appId}/config")
        suspend fun getAppConfig(@Path("appId") appId: String): Response<AppConfig>

        @GET("venues/{venueId}/geofences")
        suspend fun getGeofences(@Path("venueId") venueId: String): Response<List<GeofenceInfo>>

        @GET("venues/{venueId}/beacons")
        suspend fun getBeacons(@Path("venueId") venueId: String): Response<List<BeaconInfo>>
    }
}
