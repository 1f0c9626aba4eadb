/*
 * Retrofit maps this to GET venues/{venueId}/offers/{offerId} against its base URL; the returned
 * Call does nothing until it is executed or enqueued.
 */
package com.renvodex.android.te2.messages.commerce.webservice

import com.renvodex.android.te2.messages.commerce.model.OfferResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RetrofitCommerceAPI {
    @GET("venues/{venueId}/offers/{offerId}")
    fun fetchOfferByIdForVenue(@Path("venueId") venueId: String?, @Path("offerId") offerId: String?): Call<OfferResponse>
}
