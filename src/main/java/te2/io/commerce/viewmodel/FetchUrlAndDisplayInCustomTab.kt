/*
 * Starts checkout by caching the entered last name and email. It then either fetches a hosted
 * payment URL and opens it, or submits a free order directly. The paid branch throws a
 * RuntimeException when no URL is returned, so callers must handle it. The free branch catches its
 * own errors and reports them as events through postValue.
 */
package te2.io.commerce.viewmodel

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event

import io.te2.accessopayment.APWebStyles
import io.te2.accessopayment.AccessoPaymentRepository

import java.util.concurrent.CancellationException

import te2.io.commerce.Cart
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.exception.ErrorCode422Exception
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckin

internal suspend fun FoodAndBeverageViewModel.fetchUrlAndDisplayInCustomTab(
    context: Context,
    lastName: String,
    email: String,
    style: APWebStyles
) {
    // The cart total is read once and drives both the free-order test and the payment amount.
    val billableAmountInCart = Cart.apiSum
    //cache the last name and email
    AccessoPaymentRepository.saveToDisk(
        context, lastName, email
    )
    // A null cart order id does not stop the flow; it is replaced with an empty string.
    val orderId = Cart.orderId.orEmpty()
    //check if it's a 0 price order
    if (Cart.isEmpty() || billableAmountInCart != 0.0) {
        val isUserSignedIn = CommerceModule.authManager.isUserSignedIn
        // The entered last name is passed as roomNumber and the email as lastName. A missing user
        // UUID is sent as an empty string.
        val openUrlResponse =
            AccessoPaymentRepository.fetchPaymentUrl(
                sumPrice = billableAmountInCart,
                roomNumber = lastName,
                lastName = email,
                isUserLoggedIn = isUserSignedIn,
                uuid = CommerceModule.authManager.retrieveUserUUIdSuspend() ?: "",
                webStyles = style
            )
        if (openUrlResponse != null) {
            openAccessoPayUrlInBrowser(context, openUrlResponse)
        } else {
            // With no URL there is nothing to open, so the error propagates to the caller instead
            // of becoming an event.
            val iae = RuntimeException("Url returned is null")
            throw iae
        }
    } else {
        //this is a flow for a free order, we submit the order without a payment token
        try {
            // The request has the same shape as in billingSubmitOrderWithoutToken, with email in
            // lastName and the entered last name in orderName.
            val apiSubmitAndCheckin = ApiSubmitAndCheckin(
                firstName = null,
                roomNumber = null,
                lastName = email,
                token = "NO_TOKEN",
                orderName = lastName,
                encodeOrderId = null,
                orderSource = "INSIDE_TAKE_OUT",
                xApiKey = null
            )
            val result = CommerceRepository.submitOrder(
                apiSubmitAndCheckin,
                orderId
            )
            if (result != null) {
                val externalOrderId = result.externalOrderId ?: orderId
                orderPaymentSuccessful(
                    externalOrderId,
                    orderId,
                    this.billableAmountInCart
                )
            } else _submitOrderFailure.postValue(Event(Unit))
        } catch (error: ErrorCode422Exception) {
            _foodAndBevErrorCode422.postValue(Event(Unit))
        } catch (error: Exception) {
            _submitOrderFailure.postValue(Event(Unit))
            // Cancellation still posts failure but is not sent to Crashlytics.
            if (error !is CancellationException) {
                FirebaseCrashlytics.getInstance().recordException(error)
            }
            error.printStackTrace()
        }
    }
}
