/*
 * Submits an order with the fixed "NO_TOKEN" value in place of a payment nonce. Its result and
 * error handling otherwise match the token-based submit. Success passes the external id, or the
 * local id when that is null, on to orderPaymentSuccessful. Events are set with value, as on the
 * token path.
 */
package te2.io.commerce.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event

import java.util.concurrent.CancellationException

import te2.io.commerce.CommerceRepository
import te2.io.commerce.exception.ErrorCode422Exception
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin

//submits the order without a payment token
internal suspend fun FoodAndBeverageViewModel.billingSubmitOrderWithoutToken(
    customerEmail: String?,
    customerName: String?,
    orderId: String,
    billableAmountInCart: Double
) {
    try {
        // The request carries only the email, in lastName, and the customer name, in orderName.
        // The other identity fields and xApiKey are null.
        val apiSubmitAndCheckin = ApiSubmitAndCheckin(
            firstName = null,
            roomNumber = null,
            lastName = customerEmail,
            token = "NO_TOKEN",
            orderName = customerName,
            encodeOrderId = null,
            orderSource = "INSIDE_TAKE_OUT",
            xApiKey = null
        )
        val result = CommerceRepository.submitOrder(
            apiSubmitAndCheckin,
            orderId
        )
        if (result != null) {
            // A null external id falls back to the local order id.
            val externalOrderId = result.externalOrderId ?: orderId
            orderPaymentSuccessful(
                externalOrderId,
                orderId,
                billableAmountInCart
            )
        } else _submitOrderFailure.value = Event(Unit)
    } catch (error: ErrorCode422Exception) {
        // A 422 error is caught ahead of the general catch so it gets its own event.
        _foodAndBevErrorCode422.value = Event(Unit)
    } catch (error: Exception) {
        _submitOrderFailure.value = Event(Unit)
        // Cancellation raises failure but is not recorded in Crashlytics.
        if (error !is CancellationException) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
    }
}
