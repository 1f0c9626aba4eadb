/*
 * Wraps a lazily built CommerceService so callers can reach the food-and-beverage commerce
 * endpoints through suspend functions. Each method picks a service instance, calls one of its
 * Async methods with the stored language where the endpoint takes one, and awaits the resulting
 * Response. Some methods run the whole call on Dispatchers.IO, while others only resolve the lazy
 * service off the caller's thread. One service instance handles check-in and another handles
 * everything else, and both build from the same baseUrl.
 */
package te2.io.commerce.service

import com.renvodex.te2.core.api.commerce.ApiPublishableKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import te2.io.commerce.foodandbeverage.rest.ApiCheckinOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiMenuDetails
import te2.io.commerce.foodandbeverage.rest.ApiOrderDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiOrderWindowResponse
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse

internal class CommerceRetrofitClient(
    baseUrl: String,
    val venueId: String,
    val language: String
) {

    /**
     * Kotlin's default lazy is synchronized, so the service is built once, on first access rather
     * than at construction, even if coroutines touch it concurrently; baseUrl is captured only by
     * this and the next initializer.
     */
    private val commerceService: CommerceService by lazy {
        createCommerceService(baseUrl)
    }

    /**
     * This is a second instance from a different factory, and only checkinOrder uses it, so the
     * check-in endpoint can be configured apart from the main service.
     */
    private val commerceCheckinService: CommerceService by lazy {
        createCommerceCheckinService(baseUrl)
    }

    /**
     * The venueId parameter shadows the class property of the same name, so this call sends
     * whatever the caller passes, not the constructor's venueId.
     */
    suspend fun getMenuByMenuIdAndPlaceId(venueId: String, placeId: String, menuId: String): Response<ApiMenuDetails> =
        withContext(Dispatchers.IO) {
            // Both the lazy service creation and the awaited call happen inside the IO context, so
            // the caller's thread is never blocked.
            return@withContext commerceService.getMenuByMenuIdAndPlaceIdAsync(
                venueId, placeId,
                menuId, language
            ).await()
        }

    suspend fun createOrder(order: ApiCreateOrder): Response<ApiCreateOrderResponse> =
        withContext(Dispatchers.IO) {
            return@withContext commerceService.createOrderAsync(order = order, language = language).await()
        }

    suspend fun updateOrder(order: ApiCreateOrder, orderId: String): Response<ApiCreateOrderResponse> =
        withContext(Dispatchers.IO) {
            return@withContext commerceService.updateOrder(order = order, orderId = orderId, language = language).await()
        }

    suspend fun submitAndCheckinOrder(submittedOrder: ApiSubmitAndCheckin, orderId: String): Response<ApiSubmitAndCheckinResponse> {
        // Only the lazy service lookup runs on the default dispatcher; the call itself is awaited in the caller's context
        val service = withContext(Dispatchers.Default) { commerceService }
        return service.submitAndCheckInOrderAsync(
            submit = submittedOrder, orderId = orderId,
            language = language
        ).await()
    }

    suspend fun getPublishableKey(venueId: String, placeId: String): Response<ApiPublishableKey> {
        val service = withContext(Dispatchers.Default) { commerceService }
        return service.getPublishableKeyAsync(venueId).await()
    }

    suspend fun submitOrder(submittedOrder: ApiSubmitAndCheckin, orderId: String): Response<ApiSubmitAndCheckinResponse> {
        val service = withContext(Dispatchers.Default) { commerceService }
        return service.submitOrderAsync(
            submit = submittedOrder, orderId = orderId,
            language = language
        ).await()
    }

    suspend fun checkinOrder(order: ApiCheckinOrder, orderId: String): Response<ApiSubmitAndCheckinResponse> {
        // This is the only place the check-in service is resolved; every other method goes through
        // commerceService.
        val service = withContext(Dispatchers.Default) { commerceCheckinService }
        return service.checkinOrderAsync(
            submit = order, orderId = orderId,
            language = language
        ).await()
    }

    /**
     * Calling getOrderHistory() with no argument sends the status filter "ALL".
     */
    suspend fun getOrderHistory(orderStatus: String = "ALL"): Response<List<ApiCreateOrderResponse>> {
        val service = withContext(Dispatchers.Default) { commerceService }
        return service.getOrderHistory(orderStatus = orderStatus, language = language).await()
    }

    suspend fun getOrderDiscounts(barcode: String, orderId: String): Response<ApiOrderDiscountResponse> {
        val service = withContext(Dispatchers.Default) { commerceService }
        return service.getOrderDiscounts(barcode, orderId, language).await()
    }

    suspend fun getOrderWindowByPlaceId(venueId: String, placeId: String): Response<ApiOrderWindowResponse> =
        withContext(Dispatchers.IO) {
            return@withContext commerceService.getOrderWindowByPlaceIdAsync(venueId, placeId)
        }
}
