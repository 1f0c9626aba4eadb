/*
 * Builds the Retrofit service once per client and calls it with the cached access token as a
 * bearer header.
 */
package io.te2.qsmart

import com.google.gson.Gson
import com.renvodex.te2.core.auth.AuthManager
import io.te2.qsmart.model.EntitlementsList
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The fast-track entitlements of the signed-in account, from the entitlements service at [url].
 */
class EntitlementsClient(url: String, private val authManager: AuthManager) {

    /**
     * Returning Response means HTTP errors come back as a non-successful response and not as an
     * exception. Network failures still throw.
     */
    private interface EntitlementsService {
        @GET("venues/{venueId}/entitlements")
        suspend fun getEntitlementsForAccount(
            @Header("Authorization") authorization: String,
            @Path("venueId") venueId: String
        ): Response<EntitlementsList>
    }

    /**
     * Retrofit requires a valid base url, so an empty url is replaced to keep building from
     * throwing. Calls then fail when they are made.
     */
    private val service: EntitlementsService = Retrofit.Builder()
        .baseUrl(url.ifEmpty { "http://localhost/" })
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()
        .create(EntitlementsService::class.java)

    /**
     * The token is read on every call. With none cached, the header carries only the Bearer
     * prefix.
     */
    suspend fun getEntitlementsForAccount(venueId: String): Response<EntitlementsList> =
        service.getEntitlementsForAccount("Bearer ${authManager.fetchCachedAccessToken().orEmpty()}", venueId)
}
