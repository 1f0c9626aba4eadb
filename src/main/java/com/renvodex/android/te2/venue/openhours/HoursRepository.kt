/*
 * Fetches a venue's hours from the server in VenueModule's settings and turns the raw JSON body
 * into ParkHoursData, so VenueModule.initialize must have run first. Each getParkHoursData call
 * builds a fresh Retrofit service, runs on the IO dispatcher and throws on a failed response.
 * parse then walks the days and their periods by hand with org.json, and its exceptions reach the
 * caller unchanged.
 */
package com.renvodex.android.te2.venue.openhours

import android.app.Application
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.te2.core.model.openinghours.DayHours
import com.renvodex.te2.core.model.openinghours.OpeningHours
import com.renvodex.te2.core.model.openinghours.ParkHoursData
import com.renvodex.te2.core.network.SharedOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * A venue's address and opening hours by day, from the app server
 * (GET venues/{venueId}/hours: {"address", "days": [{"date": "yyyy-MM-dd", "hours": [{"label",
 * "statusLabel", "isOpen", "displaySchedule", "schedule": {"start": "HH:mm", "end": "HH:mm"}}]}]}).
 */
class HoursRepository(private val application: Application) {

    private interface HoursApi {
        @GET("venues/{venueId}/hours")
        suspend fun getHours(@Path("venueId") venueId: String): Response<ResponseBody>
    }

    /**
     * Throws when the server does not answer with the hours.
     */
    suspend fun getParkHoursData(venueId: String): ParkHoursData = withContext(Dispatchers.IO) {
        val settings = VenueModule.instance.config.baseSettings
        // No converter is registered, so the API hands back the raw ResponseBody and all parsing
        // stays in parse.
        val api = Retrofit.Builder()
                .baseUrl(settings.baseUrl)
                .client(SharedOkHttpClient.newOkHttpClientBuilder.addInterceptor(settings.interceptor).build())
                .build()
                .create(HoursApi::class.java)
        val response = api.getHours(venueId)
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw IllegalStateException("hours of $venueId: response code ${response.code()}")
        }
        // string() reads the whole body into memory, and a JSONException from malformed JSON or
        // from parse propagates to the caller.
        parse(JSONObject(body.string()))
    }

    private fun parse(json: JSONObject): ParkHoursData {
        // A missing days or hours array yields an empty list; a missing or empty address or label
        // becomes null through optString's empty default.
        val days = json.optJSONArray("days") ?: JSONArray()
        return ParkHoursData(
                json.optString("address").ifEmpty { null },
                (0 until days.length()).map { i ->
                    val day = days.getJSONObject(i)
                    val hours = day.optJSONArray("hours") ?: JSONArray()
                    // date is required: getString throws JSONException when it is absent, and
                    // LocalDate.parse throws IllegalArgumentException on text that is not
                    // yyyy-MM-dd.
                    DayHours(LocalDate.parse(day.getString("date")), (0 until hours.length()).map { j ->
                        val period = hours.getJSONObject(j)
                        // schedule, start and end are required as well; a start of "9am" rather
                        // than "09:00" makes LocalTime.parse throw.
                        val schedule = period.getJSONObject("schedule")
                        // isOpen and displaySchedule read as false when they are absent.
                        OpeningHours(
                                period.optString("label").ifEmpty { null },
                                period.optString("statusLabel").ifEmpty { null },
                                period.optBoolean("isOpen"),
                                period.optBoolean("displaySchedule"),
                                OpeningHours.Schedule(LocalTime.parse(schedule.getString("start")),
                                        LocalTime.parse(schedule.getString("end"))))
                    })
                })
    }
}
