/*
 * Fetches a venue's product list over Retrofit and hands the result to a DataCallback. The service
 * is built lazily on the first getProducts call, from the shared OkHttp builder plus a
 * basic-authentication interceptor fed from config, with a plain Moshi converter. A successful
 * status passes the body to onData, and an error status or a transport failure goes to onError.
 */
package te2.io.commerce.service

import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.BasicAuthenticationInterceptor
import com.renvodex.te2.core.network.SharedOkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The venue's store: the products sold in the app.
 */
interface StoreService {
    @GET("venues/{venueId}/products")
    fun getProducts(@Path("venueId") venueId: String): Call<List<Product>>
}

class StoreRetrofitClient(val config: BaseModuleConfig) {

    /**
     * Built once, on first use: the config values are read at that moment, so later changes to
     * them are not seen.
     */
    private val storeService: StoreService by lazy {
        val client = SharedOkHttpClient.newOkHttpClientBuilder
                .addInterceptor(BasicAuthenticationInterceptor(config.appUserId, config.username, config.password, config.appId, config.contentVersion))
                .build()
        Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(StoreService::class.java)
    }

    /**
     * The answer comes on the main thread; a non-2xx status is an error.
     */
    fun getProducts(venueId: String, callback: DataCallback<List<Product>>) {
        storeService.getProducts(venueId).enqueue(object : Callback<List<Product>> {
            override fun onResponse(call: Call<List<Product>>, response: Response<List<Product>>) {
                // body() may be null even with a success status, and it is passed on as it is.
                if (response.isSuccessful) callback.onData(response.body())
                else callback.onError(Exception("response is not successful ${response.code()}"))
            }

            override fun onFailure(call: Call<List<Product>>, t: Throwable) {
                // Transport failures, such as no network or a parse error, arrive here instead of
                // in onResponse.
                callback.onError(t)
            }
        })
    }
}
