/*
 * Fetches the mountain conditions of HomeModule's venue over Retrofit, using a Moshi converter.
 * getWeatherConditions reads the module's config, bridge and venue id, and asks the bridge for a
 * token. It then calls a HomeService that is built on first use and cached against the base URL it
 * was built for.
 */
package te2.io.home

import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import te2.io.home.model.MountainConditions

/**
 * Fetches the current venue's mountain conditions (lifts, trails, snow and weather) from the app server.
 */
object HomeRepository {

    /**
     * The cached service paired with its base URL; a call with a different base URL builds a new
     * service and replaces this one.
     */
    private var service: Pair<String, HomeService>? = null

    /**
     * The conditions of HomeModule's venue. Throws when the module is not set up, when no data
     * retriever was set (only ski resorts have one) or when the server does not answer with them.
     */
    suspend fun getWeatherConditions(): MountainConditions {
        val config = checkNotNull(HomeModule.moduleConfig) { "HomeModule is not initialized" }
        val retriever = checkNotNull(HomeModule.dataRetriever) { "please set dataRetriever first" }
        // A null or empty module venue id falls back to the venue id in the config.
        val venueId = HomeModule.venueId?.takeIf { it.isNotEmpty() } ?: config.baseModuleConfig.venueId
        // A null token from the bridge falls back to the config's token. If both are null,
        // Retrofit omits the Authorization header because its value is null.
        val token = retriever.fetchToken() ?: config.authToken
        val response = service(config.baseModuleConfig.baseUrl, config.baseModuleConfig)
            .getMountainConditions(venueId, token?.let { "Bearer $it" })
        val conditions = response.body()
        // A 2xx response with no body fails the same way as a non-2xx code.
        if (!response.isSuccessful || conditions == null) {
            throw IllegalStateException("mountain conditions of $venueId: response code ${response.code()}")
        }
        return conditions
    }

    private fun service(baseUrl: String, baseModuleConfig: com.renvodex.te2.core.network.BaseModuleConfig): HomeService {
        // Reuses the cached service only when it was built for this exact base URL.
        service?.takeIf { it.first == baseUrl }?.let { return it.second }
        // KotlinJsonAdapterFactory is added last, so Moshi's built-in adapters take precedence. It
        // fills the Kotlin data classes by reflection and keeps their defaults for absent keys.
        val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        val created = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(SharedOkHttpClient.newOkHttpClientBuilder.addInterceptor(baseModuleConfig.interceptor).build())
            .build()
            .create(HomeService::class.java)
        service = Pair(baseUrl, created)
        return created
    }

    interface HomeService {
        @GET("venues/{venueId}/mountain-conditions")
        suspend fun getMountainConditions(
            @Path("venueId") venueId: String,
            @Header("Authorization") authorization: String?
        ): Response<MountainConditions>
    }
}
