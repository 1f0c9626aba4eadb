/*
 * Declares the commerce REST endpoints and builds Retrofit clients for them. Every client gets an
 * OkHttp interceptor that adds a Bearer header from CommerceModule.authToken, read per request, so
 * a token set after a service was built is still sent. Bodies are parsed with the repository's
 * Moshi extended by reflection. Methods returning Deferred go through the coroutine call adapter,
 * while the one suspend method is handled by Retrofit itself. The two factory functions differ
 * only in read timeout: the check-in client allows 60 seconds.
 */
package te2.io.commerce.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.te2.core.api.commerce.ApiPublishableKey
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.foodandbeverage.rest.ApiCheckinOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiMenuDetails
import te2.io.commerce.foodandbeverage.rest.ApiOrderDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiOrderWindowResponse
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse

/**
 * The commerce API: menus and ordering windows of a place, and the signed-in guest's orders.
 */
interface CommerceService {
    /**
     * Every method returns the Response wrapper, so an error status does not throw; callers must
     * check isSuccessful before using body(). The lang query picks the language of the response
     * texts.
     */
    @GET("venues/{venueId}/places/{placeId}/menus/{menuId}")
    fun getMenuByMenuIdAndPlaceIdAsync(
        @Path("venueId") venueId: String,
        @Path("placeId") placeId: String,
        @Path("menuId") menuId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiMenuDetails>>

    /**
     * Creates a new order from the cart body; the server's answer carries the order id that later
     * calls put in their paths.
     */
    @POST("orders")
    fun createOrderAsync(
        @Body order: ApiCreateOrder,
        @Query("lang") language: String
    ): Deferred<Response<ApiCreateOrderResponse>>

    /**
     * Sends the whole order again under its existing id, with the same body and response types as
     * create. It returns a Deferred like the Async methods and must be awaited.
     */
    @PUT("orders/{orderId}")
    fun updateOrder(
        @Body order: ApiCreateOrder,
        @Path("orderId") orderId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiCreateOrderResponse>>

    /**
     * Submits and checks in with one request, using the same body as submitOrderAsync but a
     * different path.
     */
    @POST("orders/{orderId}/submit-and-checkin")
    fun submitAndCheckInOrderAsync(
        @Body submit: ApiSubmitAndCheckin,
        @Path("orderId") orderId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiSubmitAndCheckinResponse>>

    /**
     * Submits without checking in; checking in is then a separate call to checkinOrderAsync.
     */
    @POST("orders/{orderId}/submit")
    fun submitOrderAsync(
        @Body submit: ApiSubmitAndCheckin,
        @Path("orderId") orderId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiSubmitAndCheckinResponse>>

    /**
     * Check-in takes only an ApiCheckinOrder body, yet answers with the same response type as the
     * submit calls.
     */
    @POST("orders/{orderId}/checkin")
    fun checkinOrderAsync(
        @Body submit: ApiCheckinOrder,
        @Path("orderId") orderId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiSubmitAndCheckinResponse>>

    /**
     * The status query filters orders on the server, and each element has the same shape as a
     * create or update response.
     */
    @GET("orders")
    fun getOrderHistory(
        @Query("status") orderStatus: String,
        @Query("lang") language: String
    ): Deferred<Response<List<ApiCreateOrderResponse>>>

    /**
     * The barcode goes into the path ahead of nothing else, so the order id and barcode must both
     * be non-empty for a valid URL.
     */
    @GET("orders/{orderId}/discounts/{barcode}")
    fun getOrderDiscounts(
        @Path("barcode") barcode: String,
        @Path("orderId") orderId: String,
        @Query("lang") language: String
    ): Deferred<Response<ApiOrderDiscountResponse>>

    /**
     * Carries no lang query, unlike the order calls.
     */
    @GET("venues/{venueId}/publishable-key")
    fun getPublishableKeyAsync(@Path("venueId") venueId: String): Deferred<Response<ApiPublishableKey>>

    /**
     * The only suspend method: it returns the Response directly instead of a Deferred.
     */
    @GET("venues/{venueId}/places/{placeId}/order-window")
    suspend fun getOrderWindowByPlaceIdAsync(
        @Path("venueId") venueId: String,
        @Path("placeId") placeId: String
    ): Response<ApiOrderWindowResponse>
}

/**
 * Every request carries the guest's commerce token, read at request time.
 */
private fun commerceOkHttpClient(): OkHttpClient.Builder = SharedOkHttpClient.newOkHttpClientBuilder
    .addInterceptor { chain ->
        val token = CommerceModule.authToken
        // With an empty token the request goes out unchanged rather than with an empty Bearer
        // value.
        val request = if (token.isEmpty()) chain.request()
        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        // The request is always passed on; this interceptor never blocks or retries it.
        chain.proceed(request)
    }

/**
 * The repository's Moshi; classes without a generated adapter are read by reflection.
 */
private val moshi by lazy { CommerceRepository.moshi.newBuilder().addLast(KotlinJsonAdapterFactory()).build() }

/**
 * Every service built here shares the one lazily built moshi, so the repository's Moshi is read
 * when the first service is created.
 */
private fun createService(baseUrl: String, client: OkHttpClient): CommerceService =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(client)
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(CommerceService::class.java)

/**
 * Uses the shared builder's timeouts as they are.
 */
internal fun createCommerceService(baseUrl: String): CommerceService =
    createService(baseUrl, commerceOkHttpClient().build())

/**
 * Checking in waits for the kitchen to take the order, so reads may take longer.
 */
internal fun createCommerceCheckinService(baseUrl: String): CommerceService =
    createService(baseUrl, commerceOkHttpClient().readTimeout(60, TimeUnit.SECONDS).build())
