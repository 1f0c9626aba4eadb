/*
 * Submits an order using the payment nonce held in BrainTreeRepository and reports the outcome
 * through view-model events. A non-null submit result leads to orderPaymentSuccessful. A missing
 * nonce or a null result raises the submit-failure event. A 422 error raises its own event, and
 * any other exception raises failure and is logged.
 */
package te2.io.commerce.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event

import java.util.concurrent.CancellationException

import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceRepository
import te2.io.commerce.exception.ErrorCode422Exception
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin

//submit-check when brainTree successful
internal suspend fun FoodAndBeverageViewModel.billingSubmitOrderWithToken(
    customerEmail: String?,
    customerName: String?,
    orderId: String,
    billableAmountInCart: Double
) {
    try {
        // The nonce is read once from the live data's current value; if none is set, nothing is
        // sent and the run branch below raises failure.
        val nonceToken = BrainTreeRepository.nonceTokenLiveData.value
        nonceToken?.let { token ->
            val apiSubmitAndCheckin = ApiSubmitAndCheckin(
                firstName = null, roomNumber = null, lastName = customerEmail,
                token = token, orderName = customerName,
                encodeOrderId = null, orderSource = "INSIDE_TAKE_OUT", null
            )
            val result = CommerceRepository.submitOrder(
                apiSubmitAndCheckin,
                orderId
            )
            if (result != null) {
                // The server's external id is preferred; if it is null, the local id is used for
                // both arguments, e.g. "A1" and "A1".
                val externalOrderId = result.externalOrderId ?: orderId
                orderPaymentSuccessful(
                    externalOrderId,
                    orderId,
                    billableAmountInCart
                )
            } else _submitOrderFailure.value = Event(Unit)
        } ?: run {
            _submitOrderFailure.value = Event(Unit)
        }
    } catch (error: ErrorCode422Exception) {
        // This catch sits before the general Exception catch, so a 422 reaches this dedicated
        // event and never the generic failure event.
        _foodAndBevErrorCode422.value = Event(Unit)
    } catch (error: Exception) {
        _submitOrderFailure.value = Event(Unit)
        // Cancellation still raises the failure event but is kept out of Crashlytics.
        if (error !is CancellationException) {
            FirebaseCrashlytics.getInstance().recordException(error)
        }
        error.printStackTrace()
    }
}
