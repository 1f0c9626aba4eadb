/*
 * Declares the map service's two GET endpoints as a Retrofit interface. It builds that interface
 * on an OkHttp client whose interceptor is made from the server's username and password and the
 * app id. The service is created on the first call to getMapInfoService and reused after that.
 */
package com.renvodex.android.te2.maps.sdk

import com.renvodex.android.te2.maps.sdk.model.MapDataPayload
import com.renvodex.android.te2.maps.sdk.model.Te2MapInfo
import com.renvodex.te2.core.network.BasicAuthenticationInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The map service: the maps of a venue, and the geometry of one map version.
 */
interface TE2MapInfoService {
    @GET("maps/{venueId}")
    suspend fun getMapInfoList(@Path("venueId") venueId: String): List<Te2MapInfo>

    /**
     * A null version leaves the version query parameter out of the request.
     */
    @GET("maps/{venueId}/{mapId}")
    suspend fun getMapDataPayloadItem(@Path("venueId") venueId: String, @Path("mapId") mapId: String,
                                      @Query("version") version: String?): MapDataPayload?
}

class TE2MapInfoClient(private val serverConfig: ServerConfig, private val appId: String) {

    private val service: TE2MapInfoService by lazy {
        val client = OkHttpClient.Builder()
                .addInterceptor(BasicAuthenticationInterceptor(null, serverConfig.username, serverConfig.password, appId, null))
                .build()
        // Retrofit rejects a base URL that does not end in a slash, so trailing slashes are
        // trimmed and exactly one is put back: a base ending in two slashes or in none ends in
        // one.
        Retrofit.Builder()
                .baseUrl(serverConfig.baseUrl.trimEnd('/') + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TE2MapInfoService::class.java)
    }

    fun getMapInfoService(): TE2MapInfoService = service
}
