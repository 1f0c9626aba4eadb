/*
 * Wraps a Retrofit interface for venue endpoints and turns its asynchronous results into
 * RequestDataCallback calls. The constructor builds Retrofit with a Gson converter on an OkHttp
 * client from SharedOkHttpClient, and adds the given interceptor when one is passed.
 * setUpTestDevice posts a JSON body. On success it hands the response body and a copy of the
 * response headers to the callback; error responses and transport failures both go to onFailure.
 */
package com.renvodex.te2.core.api.venue

import androidx.collection.ArrayMap
import com.renvodex.te2.core.RequestDataCallback
import com.renvodex.te2.core.model.TestDevice
import com.renvodex.te2.core.network.SharedOkHttpClient
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap

class VenueRetrofitWebService(baseUrl: String, interceptor: Interceptor?) {

    companion object {
        /**
         * Prefix of the fallback failure message, which is followed by the HTTP status code.
         */
        const val DEFAULT_ERROR_MESSAGE = "response error: "
    }

    private val retrofitService: RetrofitVenueAPI

    init {
        val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
        val clientBuilder = SharedOkHttpClient.newOkHttpClientBuilder.apply {
            interceptor?.let {
                addInterceptor(it)
            }
        }
        val retrofit = builder.client(clientBuilder.build())
                .build()
        retrofitService = retrofit.create(RetrofitVenueAPI::class.java)
    }

    fun setUpTestDevice(appUserId: String?,
                        pushDeviceToken: String?,
                        registeredVenues: List<String>,
                        dataCallback: RequestDataCallback<TestDevice>) {
        val map = ArrayMap<String, Any?>()
        map["appUserId"] = appUserId
        map["pushDeviceToken"] = pushDeviceToken
        map["registeredVenues"] = registeredVenues
        // The map becomes a JSONObject string that is sent as UTF-8 JSON with the keys appUserId,
        // pushDeviceToken and registeredVenues.
        val body = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                JSONObject(map).toString())
        retrofitService.setUpTestDevice(body).enqueue(object : Callback<TestDevice> {
            override fun onResponse(call: Call<TestDevice>, response: Response<TestDevice>) {
                // isSuccessful covers 2xx codes, and the body passed on to onSuccess may still be
                // null.
                if (response.isSuccessful) {
                    val headerMap = HashMap<String, String>()
                    extractHeader(response.headers(), headerMap)
                    dataCallback.onSuccess(response.body(), headerMap)
                } else {
                    try {
                        // If errorBody is null, the !! throws, and reading the body can also
                        // throw; either way the catch reports the status instead, so a 503 becomes
                        // "response error: 503".
                        dataCallback.onFailure(Throwable(response.errorBody()!!.string()))
                    } catch (e: Exception) {
                        dataCallback.onFailure(Throwable("$DEFAULT_ERROR_MESSAGE${response.code()}"))
                    }
                }
            }

            override fun onFailure(call: Call<TestDevice>, t: Throwable) {
                dataCallback.onFailure(t)
            }
        })
    }


    /**
     * function used to extract response headers
     *
     * @param headers    : headers of the response
     * @param headerData : Hash map to map header attributes
     */
    private fun extractHeader(headers: Headers, headerData: MutableMap<String, String>?) {
        headerData?.run {
            for (i in 0 until headers.size) {
                // Header names that repeat in the response overwrite each other here, so only the
                // last value for each name is kept.
                this[headers.name(i)] = headers.value(i)
            }
        }
    }
}
