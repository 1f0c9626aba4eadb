/*
 * Wraps a Retrofit client that is built once in init. The client uses a Moshi converter that reads
 * RFC 3339 dates and has a custom adapter for Detail, a coroutine call adapter, and an optional
 * extra interceptor. Each public method fetches one resource in a different style. Two suspend
 * functions return null on failure, one method reports through a callback, and one blocking call
 * throws. On success, every method copies all response headers into a map and hands it back beside
 * the body.
 */
package com.renvodex.te2.core.api.app

import android.util.Log

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.te2.core.RequestDataCallback
import com.renvodex.te2.core.model.Detail
import com.renvodex.te2.core.model.DetailJsonAdapter
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.model.PointOfInterestResult
import com.renvodex.te2.core.model.UserInterfaceDisplayCategorization
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date
import java.util.HashMap

import okhttp3.Headers
import okhttp3.Interceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AppRetrofitWebService(baseUrl: String, interceptor: Interceptor?) {

    private var retrofitService: RetrofitAppAPI

    init {
        val moshi = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .add(Detail::class.java, DetailJsonAdapter())
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(SharedOkHttpClient.newOkHttpClientBuilder.apply {
                    // A null interceptor adds nothing to the client.
                    interceptor?.let { interceptor -> addInterceptor(interceptor) }
                }.build())
                .build()
        retrofitService = retrofit.create(RetrofitAppAPI::class.java)
    }

    suspend fun getVenueModules(venueId: String, moduleSetId: String): Pair<List<Module>?, Map<String, String>>? {
        // The request runs outside the try, so an exception from the call itself propagates
        // instead of yielding null, unlike getDefaultVenueModules.
        val res = retrofitService.getVenueModules(venueId, moduleSetId)
        return try {
            if (res.isSuccessful) {
                val headerData = mutableMapOf<String, String>()
                extractHeader(res.headers(), headerData)
                // The body can be null even on success, which is why the list in the pair is
                // nullable.
                Pair(res.body(), headerData)
            } else {
                // Logs the error body text, or "response code 404" for a 404 when there is no
                // error body.
                Log.w(TAG, res.errorBody()?.string() ?: "response code ${res.code()}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getDefaultVenueModules(venueId: String): Pair<List<Module>?, Map<String, String>>? {
        return try {
            val res = retrofitService.getDefaultVenueModules(venueId)
            if (res.isSuccessful) {
                val headerData = HashMap<String, String>()
                extractHeader(res.headers(), headerData)
                Pair(res.body(), headerData)
            } else {
                // The !! throws when no error body exists. The catch below then returns null as
                // well.
                val errorMessage = res.errorBody()!!.string()
                Log.w(TAG, errorMessage)
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getDisplayCategories(venueId: String, dataCallback: RequestDataCallback<UserInterfaceDisplayCategorization>) {
        val call = retrofitService.getDisplayCategories(venueId)
        Log.d(TAG, "getDisplayCategories() called")
        // The call runs asynchronously and this method returns at once. Results reach dataCallback
        // only through these overrides.
        call.enqueue(object : Callback<UserInterfaceDisplayCategorization> {
            override fun onFailure(call: Call<UserInterfaceDisplayCategorization>, t: Throwable) {
                Log.d(TAG, "getDisplayCategories() onFailure() called")
                dataCallback.onFailure(t)
            }

            override fun onResponse(call: Call<UserInterfaceDisplayCategorization>, response: Response<UserInterfaceDisplayCategorization>) {
                Log.d(TAG, "getDisplayCategories() onResponse() called")
                if (response.isSuccessful) {
                    val headerData = HashMap<String, String>()
                    extractHeader(response.headers(), headerData)
                    dataCallback.onSuccess(response.body(), headerData)
                } else {
                    // If the error body is missing or unreadable, the message falls back to the
                    // prefix plus the code, e.g. "response error: 404".
                    try {
                        dataCallback.onFailure(Throwable(response.errorBody()!!.string()))
                    } catch (e: Exception) {
                        dataCallback.onFailure(Throwable(DEFAULT_ERROR_MESSAGE + response.code()))
                    }
                }
            }
        })
    }

    /**
     * Blocks the calling thread until the response arrives. Headers go into the caller's map, and
     * a failed response throws with the error body text.
     */
    @Throws(Throwable::class)
    fun getPoiStatus(venueId: String, headerData: MutableMap<String, String>): List<PointOfInterestResult>? {
        val call = retrofitService.getPoiStatus(venueId)
        val response = call.execute()
        if (response.isSuccessful) {
            extractHeader(response.headers(), headerData)
            return response.body()
        }
        throw Throwable(response.errorBody()!!.string())
    }

    /**
     * A header name that appears twice keeps its last value, since each write replaces the earlier
     * entry. A null map is ignored.
     */
    private fun extractHeader(headers: Headers, headerData: MutableMap<String, String>?) {
        headerData?.let {
            for (i in 0 until headers.size) {
                it[headers.name(i)] = headers.value(i)
            }
        }
    }

    companion object {
        const val TAG = "AppRetrofitWebService"
        const val DEFAULT_ERROR_MESSAGE = "response error: "
    }
}
