/*
 * Drives the add-on checkout in three steps. buyBegin starts a purchase with the queueing service
 * and publishes the result. The payment screen hands back a card through selectedPaymentNonce and
 * selectedPaymentCardText. onCompletePurchaseClicked then sends buyDone with that nonce and the
 * buy-begin result. Every state change goes out through LiveData postValue, so these methods can
 * run on any thread, and one-time outcomes are wrapped in Event.
 */
package io.te2.qsmart.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event
import com.solleto.queueing.dto.QueueingBuyBeginResult
import com.solleto.queueing.dto.QueueingBuyItem
import com.solleto.queueing.dto.QueueingException
import com.solleto.queueing.dto.QueueingPaymentType
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.AddOn
import io.te2.qsmart.purchase.VqCheckoutFragment.Companion.BuyDoneResultCode

/**
 * The add-on checkout: starts the purchase with the queueing service, keeps the payment card the
 * payment screen returned and completes the purchase with it.
 */
class VqCheckoutViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until buyBegin succeeds, and null again after clear.
     */
    private val buyBeginMutableLiveData = MutableLiveData<QueueingBuyBeginResult?>()
    val buyBeginLiveData: LiveData<QueueingBuyBeginResult?>
        get() = buyBeginMutableLiveData

    private val selectedPaymentCardMutableLiveData = MutableLiveData<String?>()
    val selectedPaymentCardLiveData: LiveData<String?>
        get() = selectedPaymentCardMutableLiveData

    /**
     * Not reset by clear, so the last device data stays until it is set again.
     */
    private val deviceDataMutableLiveData = MutableLiveData<String>()
    val deviceDataLiveData: LiveData<String>
        get() = deviceDataMutableLiveData

    private val progressBarVisibleMutableLiveData = MutableLiveData<Boolean>()
    val progressBarVisibleLiveData: LiveData<Boolean>
        get() = progressBarVisibleMutableLiveData

    private val errorMutableLiveData = MutableLiveData<Event<BuyDoneResultCode>>()
    internal val errorLiveData: LiveData<Event<BuyDoneResultCode>>
        get() = errorMutableLiveData

    private val completePurchaseClickedMutableLiveData = MutableLiveData<Event<Unit>>()
    val completePurchaseClickedLiveData: LiveData<Event<Unit>>
        get() = completePurchaseClickedMutableLiveData

    /** The amount to pay and the payment client token, for the payment screen. */
    private val addAPurchaseCardClickedMutableLiveData = MutableLiveData<Event<Pair<String, String>>>()
    val addAPurchaseCardClickedLiveData: LiveData<Event<Pair<String, String>>>
        get() = addAPurchaseCardClickedMutableLiveData

    /** The payment token of the card the payment screen returned. */
    var selectedPaymentNonce: String? = null

    /** The text shown for that card; setting it enables the complete button. */
    var selectedPaymentCardText: String? = null
        set(value) {
            field = value
            selectedPaymentCardMutableLiveData.postValue(value)
        }

    /**
     * Starts the purchase of the add-on at the picked count. A refusal throws the service's
     * QueueingException.
     */
    suspend fun buyBegin(addOn: AddOn) {
        // Shown before the call and hidden in finally, so a refusal that throws still hides it.
        progressBarVisibleMutableLiveData.postValue(true)
        try {
            // The amount sent is the unit price times the count, for example 10.0 at a count of 2
            // gives 20.0.
            val result = QSmartModule.virtualQueueBuyBegin(
                QSmartModule.venueId,
                listOf(QueueingBuyItem(addOn.id, addOn.currentCount)),
                QueueingPaymentType.CREDIT_CARD,
                addOn.price * addOn.currentCount
            )
            buyBeginMutableLiveData.postValue(result)
        } finally {
            progressBarVisibleMutableLiveData.postValue(false)
        }
    }

    fun onAddPaymentCardClicked(addOn: AddOn, clientToken: String) {
        // The amount is Double.toString of price times count, so 12.5 at a count of 2 is sent as
        // "25.0".
        addAPurchaseCardClickedMutableLiveData.postValue(Event((addOn.price * addOn.currentCount).toString() to clientToken))
    }

    fun setDeviceData(deviceData: String) {
        deviceDataMutableLiveData.postValue(deviceData)
    }

    /**
     * Completes the purchase with the selected card. Paid goes on to the completion screen; unpaid
     * or a refusal shows the error.
     */
    suspend fun onCompletePurchaseClicked(buyBeginResult: QueueingBuyBeginResult, addOn: AddOn, deviceData: String?) {
        progressBarVisibleMutableLiveData.postValue(true)
        try {
            // selectedPaymentNonce must be set by the payment screen first; a null nonce is passed
            // on as it is.
            val result = QSmartModule.virtualQueueBuyDone(QSmartModule.venueId, buyBeginResult, selectedPaymentNonce, deviceData)
            // A result that comes back unpaid is reported as NotPaid, not as an exception.
            if (result.paid) {
                completePurchaseClickedMutableLiveData.postValue(Event(Unit))
            } else {
                errorMutableLiveData.postValue(Event(BuyDoneResultCode.NotPaid))
            }
        } catch (e: QueueingException) {
            // The service code is matched against BuyDoneResultCode.value; a code with no matching
            // constant falls back to UnknownErrorCode.
            errorMutableLiveData.postValue(Event(BuyDoneResultCode.values().firstOrNull { it.value == e.code } ?: BuyDoneResultCode.UnknownErrorCode))
        } catch (e: Exception) {
            // Any other exception also maps to UnknownErrorCode.
            errorMutableLiveData.postValue(Event(BuyDoneResultCode.UnknownErrorCode))
        } finally {
            progressBarVisibleMutableLiveData.postValue(false)
        }
    }

    fun clear() {
        buyBeginMutableLiveData.postValue(null)
        selectedPaymentNonce = null
        // Goes through the setter, which also posts null to the card LiveData.
        selectedPaymentCardText = null
    }
}
