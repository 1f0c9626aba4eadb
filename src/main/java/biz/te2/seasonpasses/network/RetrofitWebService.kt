/*
 * Declares two GET calls that fill venue and quick-code path segments: one pass by quick code
 * within a venue, and the venue's season pass info.
 */
package biz.te2.seasonpasses.network

import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.VenueInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/** The app server's season pass paths, under the module's base URL. */
interface RetrofitWebService {

    /**
     * The arguments run quick code first, then venue id, which is the reverse of their order in
     * the path.
     */
    @GET("venues/{venueId}/season-passes/{quickCode}")
    fun getSeasonPassDetails(@Path("quickCode") quickCode: String?, @Path("venueId") venueId: String?): Call<SeasonPass>?

    @GET("venues/{venueId}/season-pass-info")
    fun getVenueDetails(@Path("venueId") venueId: String?): Call<VenueInfo>?
}
