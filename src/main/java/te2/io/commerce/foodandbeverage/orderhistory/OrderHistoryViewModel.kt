/*
 * Exposes the repository's order history as a sorted list, routes taps on an order to one of two
 * one-shot events depending on its status, and builds the flat row list for an order's detail
 * screen. The detail path looks up the order in the repository, walks its plain products and then
 * its bundles, and posts info, item, title and summary rows wrapped in an Event. Mutable LiveData
 * fields stay private and are exposed only as read-only LiveData. Every post uses postValue, so
 * callers may be on any thread.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.renvodex.te2.core.livedata.Event
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.BundleProductGroup
import te2.io.commerce.foodandbeverage.model.resolveGroup
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiProduct
import te2.io.commerce.foodandbeverage.rest.belongsToABundle
import te2.io.commerce.foodandbeverage.rest.getImageUrl

class OrderHistoryViewModel(application: Application)
    : AndroidViewModel(application), CoroutineScope {

    val job: CompletableJob = Job()

    /**
     * Coroutines launched in this scope run on the main thread as children of job, so cancelling
     * job cancels all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val orderHistoryLiveData = Transformations.map(CommerceRepository.orderHistoryListLiveData) {
        // Orders sort by status descending, then newest date first within the same status; a null
        // list from the repository stays null.
        it?.sortedWith(compareByDescending<OrderHistory> {
            it.status
        }.thenByDescending {
            it.date
        })
    }

    /**
     * These flags are read once, when the view model is constructed.
     */
    val isFoodAndBeverageShowSalesTax = CommerceModule.isFoodAndBeverageShowSalesTax
    val isFoodAndBeverageShowSubtotal = CommerceModule.isFoodAndBeverageShowSubtotal
    val isThemePark = CommerceModule.isThemePark

    private val orderHistoryItemsMutable = MutableLiveData<Event<List<OrderHistoryListItem>>>()
    val orderHistoryItemsLiveData: LiveData<Event<List<OrderHistoryListItem>>> = orderHistoryItemsMutable

    private val orderHistoryCompletedClickedMutable = MutableLiveData<Event<String>>()
    val orderHistoryCompletedClickedLiveData: LiveData<Event<String>> = orderHistoryCompletedClickedMutable

    private val orderHistoryPendingClickedMutable = MutableLiveData<Event<OrderHistory>>()
    val orderHistoryPendingClickedLiveData: LiveData<Event<OrderHistory>> = orderHistoryPendingClickedMutable

    private val orderHistoryItemMutable = MutableLiveData<Event<OrderHistory?>>()
    val orderHistoryItemLiveData: LiveData<Event<OrderHistory?>> = orderHistoryItemMutable

    fun orderHistoryClicked(order: OrderHistory) {
        // Completed orders emit only their id; an order with any other status is emitted whole.
        if (order.status == OrderHistory.OrderStatus.COMPLETED) {
            orderHistoryCompletedClickedMutable.postValue(Event(order.orderId))
        } else {
            orderHistoryPendingClickedMutable.postValue(Event(order))
        }
    }

    /**
     * Produces the detail rows in a fixed order: info, item-count title, product and bundle rows,
     * total-summary title, summary. A null order still yields these five kinds of rows filled with
     * empty strings and zeros.
     */
    private fun mapOrderHistoryToOrderHistoryItem(orderHistory: ApiCreateOrderResponse?): List<OrderHistoryListItem> {
        val resultItems: ArrayList<OrderHistoryListItem> = ArrayList()
        val orderItems: ArrayList<OrderHistoryItem> = ArrayList()

        // Products that belong to a bundle are skipped here and appear only inside their bundle's
        // summary rows below.
        orderHistory?.products?.forEach { product ->
            if (!product.belongsToABundle(orderHistory.bundles)) {
                val orderHistoryCustomizations = ArrayList<OrderHistoryItemCustomization>()
                // Each modifier map must hold String values under these keys; a missing or
                // non-String value makes the cast throw.
                product.modifiers?.forEach { modifiers ->
                    orderHistoryCustomizations.add(OrderHistoryItemCustomization(
                            modifiers["modifierId"] as String,
                            modifiers["displayName"] as String,
                            modifiers["displayPrice"] as String,
                            false,
                            ""
                    ))
                }
                // Only a localized label is added, not the instruction text itself.
                if (!product.specialInstructions.isNullOrEmpty()) {
                    orderHistoryCustomizations.add(OrderHistoryItemCustomization(
                            "",
                            getApplication<Application>().getString(R.string.food_and_bev_cart_order_special_request_added),
                            "",
                            false,
                            ""
                    ))
                }

                // the last discount that targets this line item applies
                val discount: ApiDiscountResponse? = orderHistory.discounts?.lastOrNull {
                    // A discount matches only if its type requires line-item selection and lists
                    // this product's line item. For example, with discounts A targeting L1 and B
                    // targeting L1 and L2, line item L1 gets B, and L3 gets null.
                    if (requiresLineItemSelection(it.type)) {
                        it.lineItems?.firstOrNull { lineItem ->
                            lineItem == product.lineItemId
                        } != null
                    } else {
                        false
                    }
                }
                orderItems.add(OrderHistoryItem(
                        product.productId ?: "",
                        product.displayName ?: "",
                        product.displayPrice ?: "",
                        product.price ?: 0.toDouble(),
                        orderHistory.currency,
                        "",
                        "",
                        product.quantity,
                        product.images.getImageUrl()?.src,
                        orderHistoryCustomizations,
                        null,
                        discount = discount)
                )
            }
        }
        // Each bundle becomes one item whose summary rows are grouped by product group.
        orderHistory?.bundles?.forEach { bundle ->
            val groups: MutableMap<String?, BundleProductGroup?> = mutableMapOf()
            val bundleComponents: MutableMap<String?, MutableList<ApiProduct?>> = mutableMapOf()
            val productData = CommerceRepository.findBundleProductData(bundle.bundleId)

            // Line items are bucketed by resolved group id; an unresolved product or group falls
            // under the null key. Because mutableMapOf keeps insertion order, groups are listed in
            // the order their first line item appears.
            bundle.lineItems.forEach { lineItem ->
                val product = getProductByLineItem(lineItem, orderHistory.products)
                val group = productData?.resolveGroup(product?.productId)

                // A line item with no matching product still adds a null entry, which later
                // renders as an ItemTitle with null name and price.
                bundleComponents.getOrPut(group?.id) { mutableListOf() }.add(product)
                groups[group?.id] = group
            }
            val rows = mutableListOf<OrderHistoryListItem>()
            bundleComponents.entries.forEach { (groupId, products) ->
                groups[groupId]?.displayName?.let { rows.add(GroupTitle(it)) }

                products.forEach { product ->
                    val itemPrice = if (product?.price == 0.0) null else product?.displayPrice
                    rows.add(ItemTitle(product?.displayName, itemPrice))

                    product?.modifiers?.forEach { modifier ->
                        val modifierPrice: Double = modifier["price"] as Double
                        rows.add(ModifierOfItem(
                                modifier["displayName"] as String,
                                if (modifierPrice == 0.0) null else modifier["displayPrice"] as String))
                    }

                    if (!product?.specialInstructions.isNullOrEmpty()) {
                        rows.add(ModifierOfItem(getApplication<Application>().getString(R.string.food_and_bev_cart_order_special_request_added)))
                    }
                }
            }

            // Unlike plain products, a bundle carries no customizations; its rows go in
            // itemSummaryList and its bundle line item id fills cartUuid.
            orderItems.add(OrderHistoryItem(
                    bundle.bundleId ?: "",
                    bundle.displayName ?: "",
                    bundle.displayPrice ?: "",
                    bundle.price ?: 0.toDouble(),
                    orderHistory.currency,
                    "",
                    "",
                    bundle.quantity,
                    bundle.images.getImageUrl()?.src,
                    null,
                    itemSummaryList = rows,
                    "",
                    null,
                    cartUuid = bundle.bundleLineItemId ?: ""
            ))
        }

        resultItems.add(OrderHistoryInfoItem(
                orderHistory?.placeName ?: CommerceModule.application.getString(R.string.order_history_food_order_label),
                orderHistory?.externalOrderId ?: ""))

        // The count is the size of the whole products list, which includes products that sit
        // inside bundles.
        resultItems.add(OrderHistoryTitleItem(
                getApplication<Application>().getString(R.string.order_history_detail_items_in_order,
                orderHistory?.products?.size)))
        resultItems.addAll(orderItems)

        resultItems.add(OrderHistoryTitleItem(
                getApplication<Application>().getString(R.string.order_history_detail_order_total_summary)
        ))
        var orderDetails = orderHistory?.created?.let {
            // Uses the device's default locale; an order without a created date leaves this empty.
            SimpleDateFormat("MMM dd yyyy").format(it)
        } ?: ""
        if (CommerceModule.isThemePark) {
            // Brand and last four digits are uppercased, for example "visa" and "1234" give "VISA
            // ****1234"; without a brand the fixed text "Credit Card" is used.
            val cardInfo = if (orderHistory?.cardBrand != null) {
                "${orderHistory.cardBrand} ****${orderHistory.cardLast4}".toUpperCase(Locale.ROOT)
            } else {
                "Credit Card"
            }
            orderDetails = getApplication<Application>().getString(R.string.order_history_detail_order_details_theme_park, cardInfo, orderDetails)
        } else {
            orderDetails = getApplication<Application>().getString(
                    R.string.order_history_detail_order_details, orderDetails)
        }
        resultItems.add(OrderHistorySummaryItem(
                orderHistory?.displayOrderSubtotal ?: "",
                orderHistory?.orderSubtotal ?: 0.toDouble(),
                orderHistory?.displayOrderTax ?: "",
                orderHistory?.orderTax ?: 0.toDouble(),
                orderHistory?.displayOrderTotal ?: "",
                orderHistory?.orderTotal ?: 0.toDouble(),
                orderDetails,
                orderHistory?.currency,
                orderHistory?.discounts
        ))

        return resultItems
    }

    /**
     * Returns the first product whose lineItemId matches, or null when the list is null or nothing
     * matches.
     */
    private fun getProductByLineItem(lineItemId: String, products: List<ApiProduct>?): ApiProduct? {
        products ?: return null
        
        products.forEach { product ->
            if (product.lineItemId == lineItemId) {
                return product
            }
        }
        return null
    }

    fun getOrderHistoryFromOrderId(orderId: String) {
        // Searches the current value of the list LiveData; posts a null order if that list is not
        // loaded yet or has no such id.
        orderHistoryItemMutable.postValue(
            Event(CommerceRepository.orderHistoryListLiveData.value?.firstOrNull {
                it.orderId == orderId
            }))
    }

    fun getOrderHistoryDetailFromOrderId(orderId: String) {
        // Reads from the repository's orderHistoryLiveData rather than the list used by
        // getOrderHistoryFromOrderId; if nothing matches, a null order is mapped to default rows.
        val orderHistory = CommerceRepository.orderHistoryLiveData.value?.firstOrNull {
            it.orderId == orderId
        }
        val orderHistoryListItem = mapOrderHistoryToOrderHistoryItem(orderHistory)
        orderHistoryItemsMutable.postValue(Event(orderHistoryListItem))
    }

    private fun requiresLineItemSelection(type: String): Boolean {
        // An unknown discount type, or a discount-type list that has not loaded, counts as not
        // requiring line-item selection, so no discount is attached to items.
        return CommerceRepository
                .apiDiscountTypeListMutableLiveData
                .value?.firstOrNull { it.id == type }?.requiresLineItemSelection ?: false
    }
}
