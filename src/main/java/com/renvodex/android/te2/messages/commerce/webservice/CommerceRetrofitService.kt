/*
 * Fetches a single offer for a venue over HTTP through a Retrofit interface, either asynchronously
 * with a callback or synchronously with a return value. Both constructors go through init, which
 * builds a Gson converter with a custom Barcode.Format adapter and an OkHttp client that carries
 * the optional interceptor and authenticator, then creates retrofitService. Both fetch paths copy
 * a successful response's headers into a map through extractHeader and turn an unsuccessful
 * response into a Throwable whose message is the error body.
 */
package com.renvodex.android.te2.messages.commerce.webservice

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.renvodex.android.te2.messages.commerce.model.Barcode
import com.renvodex.android.te2.messages.commerce.model.OfferResponse
import okhttp3.Authenticator
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

@Suppress("unused")
class CommerceRetrofitService : CommerceWebService {

    /**
     * Assigned in init; if it is null the asynchronous fetch makes no callback, while the
     * synchronous one dereferences it with !!.
     */
    var retrofitService: RetrofitCommerceAPI? = null

    constructor(baseUrl: String, interceptor: Interceptor?) {
        init(baseUrl, interceptor, null)
    }

    constructor(baseUrl: String, interceptor: Interceptor?, authenticator: Authenticator?) {
        init(baseUrl, interceptor, authenticator)
    }

    private fun init(baseUrl: String, interceptor: Interceptor?, authenticator: Authenticator?) {
        val gsonBuilder = GsonBuilder()
        // Barcode formats resolve to the requested enum class
        gsonBuilder.registerTypeAdapter(Barcode.Format::class.java, JsonDeserializer<Class<*>> { _, typeOfT, _ ->
            var clazz: Class<*>? = null
            try {
                if (typeOfT is Class<*> && typeOfT.isEnum) {
                    clazz = typeOfT
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            clazz
        })
        val converterFactory = GsonConverterFactory.create(gsonBuilder.create())
        val builder = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(converterFactory)
        val okHttpClientBuilder = OkHttpClient.Builder()
        // The interceptor and the authenticator are each added only when given.
        interceptor?.let {
            okHttpClientBuilder.addInterceptor(it)
        }
        authenticator?.let {
            okHttpClientBuilder.authenticator(it)
        }
        val okClient = okHttpClientBuilder.build()

        val retrofit = builder.client(okClient).build()
        retrofitService = retrofit.create(RetrofitCommerceAPI::class.java)
    }

    override fun fetchOfferByIdForVenue(venueId: String?, offerId: String?, dataCallback: DataCallback<OfferResponse>) {
        val call = retrofitService?.fetchOfferByIdForVenue(venueId, offerId)
        call?.enqueue(object : Callback<OfferResponse> {

            override fun onResponse(call: Call<OfferResponse>, response: Response<OfferResponse>) {
                // Headers go into a fresh map handed to onSuccess together with the possibly null
                // body.
                if (response.isSuccessful) {
                    val headerData = HashMap<String, String>()
                    extractHeader(response.headers(), headerData)
                    dataCallback.onSuccess(response.body(), headerData)
                } else {
                    // The labelled run lets the error-body path return early; if reading the body
                    // throws IOException, the fallback reports the status code, e.g. "response
                    // error: 404".
                    kotlin.run tryCatch@{
                        try {
                            dataCallback.onFailure(Throwable(response.errorBody()!!.string()))
                            return@tryCatch
                        } catch (e: IOException) {
                        }
                        dataCallback.onFailure(Throwable(DEFAULT_ERROR_MESSAGE + response.code()))
                    }
                }
            }

            override fun onFailure(call: Call<OfferResponse>, t: Throwable) {
                dataCallback.onFailure(t)
            }
        })
    }

    /**
     * Blocks the calling thread; headers are added to the caller's map only on success, and null
     * is returned when no call or response was produced.
     */
    @Throws(Throwable::class)
    override fun fetchOfferByIdForVenue(venueId: String?, offerId: String?, headerData: MutableMap<String, String>): OfferResponse? {
        val call = retrofitService!!.fetchOfferByIdForVenue(venueId, offerId)
        val response = call?.execute()
        response?.let {
            return if (it.isSuccessful) {
                extractHeader(response.headers(), headerData)
                response.body()
            } else {
                // An unsuccessful status is thrown rather than returned, with the error body as
                // its message.
                throw Throwable(response.errorBody()!!.string())
            }
        }
        return null
    }

    /**
     * Copies every header pair in order; a repeated name keeps only its last value, and existing
     * entries in the caller's map with the same name are replaced, since put overwrites.
     */
    private fun extractHeader(headers: Headers, headerData: MutableMap<String, String>) {
        val headerCount = headers.size
        if (headerCount > 0) {
            for (i in 0 until headerCount) {
                val key = headers.name(i)
                val value = headers.value(i)
                headerData.put(key, value)
            }
        }
    }

    companion object {

        /**
         * Prefix for the status-code fallback message.
         */
        const val DEFAULT_ERROR_MESSAGE = "response error: "
    }

}
