/*
 * Declares the Retrofit endpoints and wraps them in ScreenFlowClient, which fills in the customer
 * ID, flow key and language so callers pass at most a venue ID or the tags. The service is built
 * on first use over the shared OkHttp builder, with the repository's Moshi for JSON, and responses
 * come back whole for callers to check status and body.
 */
package te2.io.userpreferences.service

import com.renvodex.te2.core.auth.AuthInterceptor
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.SharedOkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import te2.io.userpreferences.UserPreferencesModule
import te2.io.userpreferences.UserPreferencesRepository
import te2.io.userpreferences.models.ScreenFlow
import te2.io.userpreferences.models.UserTag

/**
 * The app server's preference paths: the customer's and a venue's screen flow (with the signed-in
 * user's tags filled in) and posting the user's tags. Requests carry the app's basic credentials and
 * the user's identity token.
 */
interface ScreenFlowService {
    /**
     * Paths are relative, resolved against config.baseUrl, which Retrofit requires to end with a
     * slash.
     */
    @GET("customers/{customerId}/screen-flows/{flowKey}")
    suspend fun getScreenFlowsByCustomer(@Path("customerId") customerId: String, @Path("flowKey") flowKey: String,
                                         @Query("lang") language: String): Response<ScreenFlow>

    @GET("venues/{venueId}/screen-flows/{flowKey}")
    suspend fun getScreenFlowsByVenue(@Path("venueId") venueId: String, @Path("flowKey") flowKey: String,
                                      @Query("lang") language: String): Response<ScreenFlow>

    /**
     * JvmSuppressWildcards keeps the body typed as List<UserTag> rather than a wildcard type,
     * which Retrofit cannot convert.
     */
    @POST("customers/{customerId}/user-tags")
    suspend fun postUserTags(@Path("customerId") customerId: String, @Body tags: List<@JvmSuppressWildcards UserTag>): Response<Unit>
}

class ScreenFlowClient(private val config: BaseModuleConfig, private val customerId: String, private val language: String) {

    /**
     * lazy reads UserPreferencesModule.authManager at the first request, not when the client is
     * built.
     */
    private val service: ScreenFlowService by lazy {
        // Interceptors run in the order added: the config's first, then AuthInterceptor.
        val client = SharedOkHttpClient.newOkHttpClientBuilder
                .addInterceptor(config.interceptor)
                .addInterceptor(AuthInterceptor(UserPreferencesModule.authManager))
                .build()
        Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(UserPreferencesRepository.moshi))
                .client(client)
                .build()
                .create(ScreenFlowService::class.java)
    }

    suspend fun getScreenFlowsByCustomer(): Response<ScreenFlow> =
            service.getScreenFlowsByCustomer(customerId, UserPreferencesModule.FLOW_KEY, language)

    suspend fun getScreenFlowsByVenue(venueId: String): Response<ScreenFlow> =
            service.getScreenFlowsByVenue(venueId, UserPreferencesModule.FLOW_KEY, language)

    /**
     * Tags go under the client's customer ID, venue-level ones too; each tag carries its own venue
     * ID.
     */
    suspend fun postUserTags(tags: List<UserTag>): Response<Unit> = service.postUserTags(customerId, tags)
}
