/*
 * Finds season-pass discounts for the cart's server order and applies the chosen ones.
 * getSeasonPassDiscounts asks the repository what a quick code earns on Cart.orderId, pairs each
 * discount with the response's errors of the same type, and keeps the list in offeredDiscounts for
 * the screen to mark as selected. updateOrderWithDiscount then adds the selected discounts to Cart
 * and sends the whole cart as an order update. If the update fails or the server rejects a
 * discount, it removes exactly the discounts it added. Results reach the screens as one-shot
 * Events, and the remaining methods forward analytics.
 */
package te2.io.commerce.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import te2.io.commerce.Cart
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.OrderDiscountWrapper
import te2.io.commerce.foodandbeverage.model.OrderSuccessStatus
import te2.io.commerce.foodandbeverage.rest.ApiOrderProblems

/**
 * Discounts for the cart's order: the discounts a season pass (chosen from the guest's passes or
 * typed as a quick code) is offered for it, and the order updated with the ones chosen.
 */
class FoodAndBevDiscountsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set by the screen; nothing in this class reads it.
     */
    var seasonPassSelected: SeasonPassBridge? = null
    /**
     * Holds the last code searched, even when the search fails.
     */
    var quickCodeSearched: String = ""
        private set

    /**
     * Replaced on each successful search. The screen sets isSelected and selectedLineItem on these
     * wrappers, and updateOrderWithDiscount reads those flags.
     */
    private var offeredDiscounts: List<OrderDiscountWrapper> = emptyList()

    private val seasonPassesMutable = MutableLiveData<List<SeasonPassBridge>>()
    val seasonPassesLiveData: LiveData<List<SeasonPassBridge>> = seasonPassesMutable

    private val findSeasonPassFailureMutable = MutableLiveData<Event<String>>()
    val findSeasonPassFailureLiveData: LiveData<Event<String>> = findSeasonPassFailureMutable

    private val foundPassDiscountsMutable = MutableLiveData<Event<Boolean>>()
    val foundPassDiscountsLiveData: LiveData<Event<Boolean>> = foundPassDiscountsMutable

    private val passDiscountsMutable = MutableLiveData<Event<List<OrderDiscountWrapper>>>()
    val passDiscountsLiveData: LiveData<Event<List<OrderDiscountWrapper>>> = passDiscountsMutable

    private val updateOrderStatusMutable = MutableLiveData<Event<OrderSuccessStatus>>()
    val updateOrderStatus: LiveData<Event<OrderSuccessStatus>> = updateOrderStatusMutable

    private val applyDiscountApiErrorMutable = MutableLiveData<Event<Unit>>()
    val applyDiscountApiErrorLiveData: LiveData<Event<Unit>> = applyDiscountApiErrorMutable

    private val comeBackFromDiscountsMutable = MutableLiveData<Event<Unit>>()
    val comeBackFromDiscountsLiveData: LiveData<Event<Unit>> = comeBackFromDiscountsMutable

    fun isFoodAndBeverageDiningPlansEnabled(): Boolean = CommerceModule.isFoodAndBeverageDiningPlansEnabled

    /** The guest's stored season passes; none when they cannot be read. */
    fun getSeasonPassesLiveData() {
        viewModelScope.launch {
            // Any exception from the task posts an empty list, so the data is never left unset.
            seasonPassesMutable.value = try {
                CommerceRepository.userSeasonPasses.await()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    /** A discount type that applies to one item of the order. */
    fun requiresLineItemSelection(type: String?): Boolean =
        CommerceRepository.apiDiscountTypeListMutableLiveData.value?.firstOrNull { it.id == type }?.requiresLineItemSelection ?: false

    /** Asks the server which discounts the pass with this code gets on the order. */
    fun getSeasonPassDiscounts(quickCode: String) {
        quickCodeSearched = quickCode
        val orderId = Cart.orderId
        // Resolved once, before the coroutine, so every failure path posts the same text.
        val failure = getApplication<Application>().getString(R.string.food_and_bev_discount_apply_failure)
        // Without a server order there is nothing to price discounts against, so nothing is
        // requested.
        if (orderId == null) {
            findSeasonPassFailureMutable.value = Event(failure)
            return
        }
        viewModelScope.launch {
            try {
                val response = CommerceRepository.getOrderDiscounts(quickCode, orderId)
                val discounts = response?.discounts.orEmpty()
                // A null response and an empty discount list both count as a failed search.
                if (discounts.isEmpty()) {
                    findSeasonPassFailureMutable.value = Event(failure)
                    return@launch
                }
                offeredDiscounts = discounts.map { discount ->
                    val errors = response?.errors?.filter { it.type == discount.type }
                    OrderDiscountWrapper(discount, if (errors.isNullOrEmpty()) null else ApiOrderProblems(null, errors))
                }
                // Both events are posted on success, first the found flag and then the list.
                foundPassDiscountsMutable.value = Event(true)
                passDiscountsMutable.value = Event(offeredDiscounts)
            } catch (e: Exception) {
                findSeasonPassFailureMutable.value = Event(failure)
            }
        }
    }

    /** The chosen discounts go into the cart and the order is updated with them. */
    fun updateOrderWithDiscount() {
        // Without an order, only the error event is posted and Cart is left untouched.
        val orderId = Cart.orderId ?: return run { applyDiscountApiErrorMutable.value = Event(Unit) }
        // Cart is changed before the request is sent; the line item ids collected here let each
        // failure path undo exactly these additions.
        val added = offeredDiscounts.filter { it.isSelected }.mapNotNull { wrapper ->
            val discount = wrapper.apiOrderDiscount ?: return@mapNotNull null
            val lineItemId = Cart.addDiscount(discount.id ?: return@mapNotNull null, discount.type ?: "")
            // The chosen line item, if any, is linked to the new cart discount through its line
            // item id.
            wrapper.selectedLineItem?.let { Cart.addDiscountLineItems(lineItemId, listOf(it)) }
            lineItemId
        }
        viewModelScope.launch {
            try {
                // The whole cart is sent, including the discounts just added, so the server prices
                // them.
                val response = CommerceRepository.updateOrder(Cart.createOrderData(null, CommerceModule.venueId), orderId)
                // A null response or an invalid-discount problem rolls back the additions and
                // reports failure. Otherwise the server's discounts and display totals are
                // reported.
                if (response == null || CommerceRepository.isInvalidDiscount(response.orderProblems)) {
                    added.forEach { Cart.removeDiscount(it) }
                    updateOrderStatusMutable.value = Event(OrderSuccessStatus(false))
                } else {
                    updateOrderStatusMutable.value = Event(OrderSuccessStatus(true, response.discounts,
                        response.displayOrderSubtotal, response.displayOrderTax, response.displayOrderTotal))
                }
            } catch (e: Exception) {
                // Exceptions also roll back the additions, but they post the API-error event
                // instead of a failed status.
                added.forEach { Cart.removeDiscount(it) }
                applyDiscountApiErrorMutable.value = Event(Unit)
            }
        }
    }

    fun comebackFromDiscounts() {
        // Only signals the screens; the offered discounts and the search state are kept.
        comeBackFromDiscountsMutable.value = Event(Unit)
    }

    fun seasonPassholderDiscountAppliedSelected() = CommerceAnalytics.reportSeasonPassholderDiscountAppliedSelected()

    fun reportSeasonPassholderDiscountErrorMessages(errorMessage: String) = CommerceAnalytics.reportSeasonPassholderDiscountErrorMessages(errorMessage)

    fun analyticsFindDiscountScreenShowed() = CommerceAnalytics.reportFindDiscountScreenDisplayed()

    fun analyticsApplyDiscountScreenShowed() = CommerceAnalytics.reportApplyDiscountScreenDisplayed()

    fun analyticsFindDiscountsButtonTapped() = CommerceAnalytics.reportFindDiscountButtonTapped()
}
