/*
 * Posts the raw request body as given, with no converter, and returns a Call the caller must run.
 */
package com.renvodex.te2.core.api.venue

import com.renvodex.te2.core.model.TestDevice
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitVenueAPI {
    @POST("test-devices")
    fun setUpTestDevice(@Body body: RequestBody): Call<TestDevice>
}
