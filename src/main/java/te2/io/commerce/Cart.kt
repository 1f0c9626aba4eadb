/*
 * Builds one food and beverage order in memory and turns it into the create-order request.
 * Products, bundles and discounts sit in three lists linked by line item ids: a bundle lists the
 * ids of entries in products, and a discount names one line id or a list of them. createOrderData
 * snapshots the lists, and setOrderResponse records the server's answer, id and total.
 * removeFromCart parks what it takes out so restoreRemovedItems can put it back, and clear resets
 * everything between orders. The state is process-wide, shared through this object.
 */
package te2.io.commerce

import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.rest.ApiBundleRequest
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrder
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiDiscount
import te2.io.commerce.foodandbeverage.rest.ApiProduct
import java.util.UUID

/**
 * The guest's current order: its line items (products, bundles and their products, discounts) as
 * they are sent to the server, and the server's latest answer for it.
 */
object Cart {
    /**
     * Sent unchanged as the source of every request that createOrderData builds.
     */
    private const val SOURCE = "MOBILE"

    private var response: ApiCreateOrderResponse? = null
    private var isThemePark = false

    /**
     * Holds standalone products and the products that bundles point at. addBundleToCart and
     * removeFromCart add and take out a bundle together with its products, so every id in a
     * bundle's lineItems names an entry here.
     */
    private val products = mutableListOf<ApiProduct>()
    private val bundles = mutableListOf<ApiBundleRequest>()
    private val discounts = mutableListOf<ApiDiscount>()

    // What the last removals took out, put back when the server refuses the change
    private val removedProducts = mutableListOf<ApiProduct>()
    private val removedBundles = mutableListOf<ApiBundleRequest>()
    private val removedDiscounts = mutableListOf<ApiDiscount>()

    val orderResponse: ApiCreateOrderResponse? get() = response

    /** The server's id of the current order; null until an order is created. */
    var orderId: String? = null

    /** The order's total as the server last computed it. */
    var apiSum: Double = 0.0

    /** Products outside bundles count by their quantity; a bundle counts once. */
    val itemCount: Int
        get() = products.filter { product -> bundles.none { it.lineItems.orEmpty().contains(product.lineItemId) } }
            .sumOf { it.quantity } + bundles.size

    /**
     * Discounts are not counted, so a cart holding only discounts is empty.
     */
    fun isEmpty(): Boolean = products.isEmpty() && bundles.isEmpty()

    /**
     * A null response clears response and orderId but leaves apiSum. A response without orderTotal
     * also keeps the previous apiSum.
     */
    fun setOrderResponse(orderResponse: ApiCreateOrderResponse?) {
        response = orderResponse
        orderId = orderResponse?.orderId
        orderResponse?.orderTotal?.let { apiSum = it }
    }

    fun setThemePark(themePark: Boolean) {
        isThemePark = themePark
    }

    /** Adds a product with its chosen options, customizations and special request. */
    fun addToCart(product: CreateOrderProductData, quantity: Int): String {
        // Each call makes a new line, even for a product already in the cart; removeFromCart later
        // takes the returned id as uuid.
        val lineItemId = UUID.randomUUID().toString()
        products += product.toApiProduct(lineItemId, quantity)
        return lineItemId
    }

    /** Adds a bundle: one line item per chosen product of each group, times the bundle count. */
    fun addBundleToCart(bundle: CreateOrderProductData) {
        // A count of 0 or less still adds one bundle. For example, a count of 2 with two groups of
        // one selected product each adds four quantity-1 products and two bundles, each bundle
        // listing its own two ids.
        repeat(bundle.count.coerceAtLeast(1)) {
            val lineItems = mutableListOf<String>()
            // A bundle without groups or selections is still added, with an empty lineItems list.
            bundle.productGroups?.forEach { group ->
                group.selectedProducts?.filterNotNull()?.forEach { product ->
                    val lineItemId = UUID.randomUUID().toString()
                    products += product.toApiProduct(lineItemId, 1)
                    lineItems += lineItemId
                }
            }
            bundles += ApiBundleRequest(bundle.id, UUID.randomUUID().toString(), lineItems)
        }
    }

    /**
     * Takes the product or bundle line out (a bundle with its products), keeping it to put back if
     * the server refuses the change. False when the cart is left empty by a removal that is not
     * part of an edit.
     */
    @Suppress("UNUSED_PARAMETER")
    fun removeFromCart(uuid: String, product: CreateOrderProductData, quantity: Int, edit: Boolean): Boolean {
        // Cleared first, so restoreRemovedItems only ever puts back the latest removal.
        removedProducts.clear()
        removedBundles.clear()
        removedDiscounts.clear()
        // uuid is tried first as a bundle's line id. Only when no bundle matches is it taken as a
        // product line id, and a match on neither removes nothing.
        val bundle = bundles.firstOrNull { it.bundleLineItemId == uuid }
        if (bundle != null) {
            bundles.remove(bundle)
            removedBundles += bundle
            val bundleProducts = products.filter { bundle.lineItems.orEmpty().contains(it.lineItemId) }
            products.removeAll(bundleProducts)
            removedProducts += bundleProducts
        } else {
            val line = products.filter { it.lineItemId == uuid }
            products.removeAll(line)
            removedProducts += line
        }
        // Ids of everything just removed; products without a lineItemId are skipped.
        val removedLines = removedProducts.mapNotNull { it.lineItemId } + removedBundles.map { it.bundleLineItemId }
        // A discount is removed too if its own lineItemId or any of its lineItems is a removed id,
        // so no remaining discount refers to a line that is gone.
        val discountsOnRemoved = discounts.filter { removedLines.contains(it.lineItemId) || it.lineItems.orEmpty().any { line -> removedLines.contains(line) } }
        discounts.removeAll(discountsOnRemoved)
        removedDiscounts += discountsOnRemoved
        // With edit true this is always true, even when the cart is now empty.
        return edit || !isEmpty()
    }

    /**
     * Items go back at the end of their lists, not at their old positions. The parked lists are
     * emptied, so a second call adds nothing.
     */
    fun restoreRemovedItems() {
        products += removedProducts
        bundles += removedBundles
        discounts += removedDiscounts
        removedProducts.clear()
        removedBundles.clear()
        removedDiscounts.clear()
    }

    /** Adds a discount the guest chose; its own line item id is returned. */
    fun addDiscount(discountId: String, type: String): String {
        // Adding the same discount id twice returns the first line id and adds no copy.
        discounts.firstOrNull { it.id == discountId }?.let { return it.lineItemId }
        val lineItemId = UUID.randomUUID().toString()
        discounts += ApiDiscount(discountId, lineItemId, type, null)
        return lineItemId
    }

    fun removeDiscount(cartDiscountUuid: String) {
        // Matches the discount's line id, not its discount id; findLineItemIdFromDiscountId maps
        // one to the other.
        discounts.removeAll { it.lineItemId == cartDiscountUuid }
    }

    fun findLineItemIdFromDiscountId(discountId: String?): String? =
        discounts.firstOrNull { it.id == discountId }?.lineItemId

    /** Sets the items a discount applies to. */
    fun addDiscountLineItems(discountLineItemId: String?, lineItems: List<String>) {
        // An id that matches no discount leaves discounts unchanged. Otherwise the entry is
        // replaced by a copy whose lineItems are the given list, not merged with the old ones.
        val index = discounts.indexOfFirst { it.lineItemId == discountLineItemId }
        if (index >= 0) {
            val discount = discounts[index]
            discounts[index] = ApiDiscount(discount.id, discount.lineItemId, discount.type, lineItems)
        }
    }

    /** The order as it is sent to the server for the selected place. */
    @Suppress("UNUSED_PARAMETER")
    fun createOrderData(zone: String?, venueId: String): ApiCreateOrder = ApiCreateOrder(
        placeId = CommerceRepository.poiIdMenuSelected,
        products = products.toList(),
        source = SOURCE,
        specialInstructions = null,
        zone = zone,
        discounts = discounts.toList(),
        bundles = bundles.toList()
    )

    /**
     * isThemePark is left as it was.
     */
    fun clear() {
        response = null
        orderId = null
        apiSum = 0.0
        products.clear()
        bundles.clear()
        discounts.clear()
        removedProducts.clear()
        removedBundles.clear()
        removedDiscounts.clear()
    }

    /**
     * Every checked option of the required modifier groups, then every checked customize item,
     * becomes one map with the key modifierId. An empty special request is sent as null.
     */
    private fun CreateOrderProductData.toApiProduct(lineItemId: String, quantity: Int): ApiProduct {
        val modifiers = mutableListOf<Map<String, Any>>()
        requiredModifiers.forEach { group -> group.optionData.filter { it.checked }.forEach { modifiers += mapOf("modifierId" to it.id) } }
        customizeItems.forEach { section -> section.items.filter { it.checked }.forEach { modifiers += mapOf("modifierId" to it.id) } }
        return ApiProduct(
            lineItemId = lineItemId,
            productId = id,
            quantity = quantity,
            displayName = title,
            displayPrice = displayPrice,
            price = price,
            modifiers = modifiers,
            specialInstructions = specialRequest.ifEmpty { null },
            images = null
        )
    }
}
