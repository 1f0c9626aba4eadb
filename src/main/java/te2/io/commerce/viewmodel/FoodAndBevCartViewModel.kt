/*
 * Builds the cart screen's list rows from the last order response in `Cart` and handles the cart
 * actions (remove, edit, discount removal) that change the shared `Cart` and `CommerceRepository`
 * singletons. `getCartItemsList` runs `mapCartToOrderItems`, which turns standalone products and
 * bundles into `OrderHistoryItem` rows. It then wraps them with title, description, summary and
 * discount rows, and publishes the list through LiveData. Remove and discount actions change
 * `Cart` first and then call `updateOrder`, which sends the cart to the server in a
 * Main-dispatcher coroutine. If that sync fails, `updateOrder` calls `Cart.restoreRemovedItems`.
 * Each outcome reaches the UI as an `Event` on its own LiveData, and edit actions hand a rebuilt
 * menu product to the repository before signalling navigation.
 */
package te2.io.commerce.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import te2.io.commerce.Cart
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.BundleProductGroup
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.CustomizeSection
import te2.io.commerce.foodandbeverage.model.CustomizedOption
import te2.io.commerce.foodandbeverage.model.ModifierData
import te2.io.commerce.foodandbeverage.model.OptionData
import te2.io.commerce.foodandbeverage.model.resolveGroup
import te2.io.commerce.foodandbeverage.orderhistory.GroupTitle
import te2.io.commerce.foodandbeverage.orderhistory.ItemTitle
import te2.io.commerce.foodandbeverage.orderhistory.ModifierOfItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderDescriptionItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderDiscountsItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItemCustomization
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryListItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistorySummaryItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryTitleItem
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiDiscountResponse
import te2.io.commerce.foodandbeverage.rest.ApiMenuLinks
import te2.io.commerce.foodandbeverage.rest.ApiProduct
import te2.io.commerce.foodandbeverage.rest.ApiProductModifier
import te2.io.commerce.foodandbeverage.rest.belongsToABundle
import te2.io.commerce.foodandbeverage.rest.getImageUrl
import te2.io.commerce.foodandbeverage.rest.isRequired

class FoodAndBevCartViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * The getter is evaluated on each access, so `job` being declared below it is fine. Coroutines
     * from `launch` run on the main thread, which is why `updateOrder` can assign LiveData
     * `.value` directly.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    val job: CompletableJob = Job()
    val isThemePark = CommerceModule.isThemePark
    val isFoodAndBeverageDiscountsEnabled = CommerceModule.isFoodAndBeverageDiscountsEnabled

    private val cartOrderItemsMutableLiveData = MutableLiveData<Event<List<OrderHistoryListItem>>>()
    val cartOrderItemsLiveData: LiveData<Event<List<OrderHistoryListItem>>>
        get() = cartOrderItemsMutableLiveData

    /**
     * Read once, when the view model is constructed. Later emissions of the repository LiveData
     * are not seen here. If it is null at that point, no modifier lookup below finds a match.
     */
    private val menuProducts = CommerceRepository.createOrderCategoryListLiveData.value

    private val isCartSuccesfulyUpdatedMutableLiveData = MutableLiveData<Event<Boolean>>()
    val isCartSuccesfulyUpdatedLiveData: LiveData<Event<Boolean>>
        get() = isCartSuccesfulyUpdatedMutableLiveData

    private val cartGotEmptyMutableLiveData = MutableLiveData<Event<Boolean>>()
    val cartGotEmptyLiveData: LiveData<Event<Boolean>>
        get() = cartGotEmptyMutableLiveData

    private val editItemInCartMutableLiveData = MutableLiveData<Event<String>>()
    val editItemInCartLiveData: LiveData<Event<String>>
        get() = editItemInCartMutableLiveData

    private val editBundleItemInCartMutableLiveData = MutableLiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>>()
    val editBundleItemInCartLiveData: LiveData<Event<Pair<CreateOrderProductData, OrderHistoryItem>>>
        get() = editBundleItemInCartMutableLiveData
    
    /**
     * Uses `postValue`, so it may be called from any thread; the list is built synchronously on
     * the caller's thread before posting.
     */
    fun getCartItemsList() {
        cartOrderItemsMutableLiveData.postValue(Event(mapCartToOrderItems(Cart.orderResponse)))
    }
    
    /**
     * Row order is: pickup/delivery title and description, item-count title, standalone products,
     * then bundles, summary title and totals, and finally the optional discounts block.
     */
    private fun mapCartToOrderItems(order: ApiCreateOrderResponse?): List<OrderHistoryListItem> {
        val listViewItems: MutableList<OrderHistoryListItem> = mutableListOf()
        val orderItems = mutableListOf<OrderHistoryItem>()

        // Products that belong to one of the order's bundles are left out here and shown under
        // their bundle in the second pass below.
        order?.products
                .orEmpty()
                .filterNot { it.belongsToABundle(order?.bundles) }
                .forEach {
                    val customizationListTmp = arrayListOf<OrderHistoryItemCustomization>()

                    // Each modifier is a string-keyed map. Every menu product's required modifier
                    // options are scanned for the same id, and because the loops never stop early,
                    // the last match wins.
                    it.modifiers?.forEach {
                        val modifierId = it["modifierId"] ?: ""
                        var apiModifier: ApiProductModifier? = null
                        var modifiersGroup: ModifierData? = null
                        menuProducts?.forEach { checkedMenuProduct ->
                            checkedMenuProduct.createOrderProductDataList.forEach { optionData ->
                                optionData.requiredModifiers.forEach { modifier ->
                                    modifier.optionData.forEach { optData ->
                                        if (optData.apiProductModifier?.id == modifierId) {
                                            apiModifier = optData.apiProductModifier
                                            modifiersGroup = modifier
                                        }
                                    }
                                }
                            }
                        }
                        // The `displayName` and `displayPrice` entries must be present as strings,
                        // or the casts throw. A modifier counts as required only when a menu match
                        // was found and `isRequired()` holds for it.
                        customizationListTmp.add(
                                OrderHistoryItemCustomization(
                                        modifierId as String,
                                        it["displayName"] as String,
                                        it["displayPrice"] as String,
                                        apiModifier != null && apiModifier!!.isRequired(),
                                        modifiersGroup?.category
                                )
                        )
                    }

                    // A special instruction becomes an extra customization row with an empty id
                    // that is never marked required; the instruction text itself goes into
                    // `specialRequest` below.
                    if (!it.specialInstructions.isNullOrEmpty()) {
                        customizationListTmp.add(
                            OrderHistoryItemCustomization(
                                "",
                                getApplication<Application>().getString(R.string.food_and_bev_cart_order_special_request_added),
                                "",
                                false,
                                ""
                            )
                        )
                    }

                    // Only discount types whose type definition requires line-item selection are
                    // matched against this product's `lineItemId`. If several discounts list the
                    // same line item, the last one wins.
                    var discountAplicable: ApiDiscountResponse? = null
                    order?.discounts?.forEach { discount ->
                        if (requiresLineItemSelection(discount.type)) {
                            discount.lineItems?.let { lineItems ->
                                if (lineItems.contains(it.lineItemId)) {
                                    discountAplicable = discount
                                }
                            }
                        }
                    }

                    // The sort compares ids descending and then by the same id, so the result is
                    // simply descending by id. For example, ids "b", "a" and the special-request
                    // "" come out as "b", "a", "", so the special-request row is last.
                    orderItems.add(
                            OrderHistoryItem(
                                    it.productId.orEmpty(),
                                    it.displayName.orEmpty(),
                                    it.displayPrice.orEmpty(),
                                    it.price ?: 0.0,
                                    order?.currency,
                                    "",
                                    "",
                                    it.quantity,
                                    it.images.getImageUrl()?.src,
                                    customizationListTmp.sortedWith(
                                            compareByDescending<OrderHistoryItemCustomization> { it.customizationItemId }
                                                    .thenBy { it.customizationItemId }
                                    ),
                                    itemSummaryList = null,
                                    specialRequest = it.specialInstructions.orEmpty(),
                                    discount = discountAplicable,
                                    cartUuid = it.lineItemId.orEmpty()
                            )
                    )
                }

        // For each bundle, its line item ids are resolved to products in `order.products` and
        // grouped by the bundle group that `resolveGroup` picks for each product id.
        order?.bundles?.forEach { orderItem ->
            val productGroups = mutableMapOf<String?, BundleProductGroup?>()
            // `mutableMapOf` keeps insertion order, so groups are shown in the order their first
            // line item appears in the bundle.
            val groupProductsMap = mutableMapOf<String?, MutableList<ApiProduct?>>()
            // If no bundle data is found, every group id is null, so the bundle row gets no group
            // sections.
            val bundleProductData = CommerceRepository.findBundleProductData(orderItem.bundleId)
            orderItem.lineItems.forEach { lineItemId ->
                val productSelected = getProductByLineItem(lineItemId, order.products)
                val groupId = bundleProductData?.resolveGroup(productSelected?.productId)
                // Line items whose product is missing are still added as null entries, and a null
                // product resolves no group.
                groupProductsMap.getOrPut(groupId?.id, ::mutableListOf).add(productSelected)
                productGroups[groupId?.id] = groupId
            }

            //Order's detail
            val itemsDescription = mutableListOf<Any>()
            val productsSelected = mutableListOf<BundleProductGroup>()

            groupProductsMap.forEach {
                // Entries with no resolved group, including the null-key bucket, are skipped
                // entirely.
                val group = productGroups[it.key] ?: return@forEach
                itemsDescription.add(GroupTitle(group.displayName))

                val productsFoundOnBundle = mutableListOf<CreateOrderProductData?>()
                it.value.forEach { product ->
                    val productPrice = if (product?.price == 0.0) null else product?.displayPrice
                    itemsDescription.add(ItemTitle(product?.displayName, productPrice))

                    product?.modifiers?.forEach {
                        // Modifier maps must hold `price` as a `Double` and `displayName` as a
                        // string, or these casts throw. A zero-priced modifier, like a zero-priced
                        // product, is shown without a price.
                        val price = it["price"] as Double
                        val displayPrice = if (price == 0.0) null else it["displayPrice"] as String
                        itemsDescription.add(ModifierOfItem(it["displayName"] as String, displayPrice))
                    }
                    // Only a marker row is added to the summary; the instruction text is copied
                    // onto the matched menu product further down.
                    if (!product?.specialInstructions.isNullOrEmpty()) {
                        itemsDescription.add(ModifierOfItem(getApplication<Application>().getString(R.string.food_and_bev_cart_order_special_request_added)))
                    }

                    //Find product in the group only by product id
                    val findProduct = group.findProduct(product?.productId)

                    //Modifiers
                    product?.modifiers?.forEach { modifier ->
                        val modifierId = modifier["modifierId"] ?: ""

                        // Marks the selected options on the product returned by
                        // `group.findProduct`. Required-modifier options are compared by their
                        // `apiProductModifier` id, and customize items by their own id.
                        findProduct?.requiredModifiers?.forEach { requiredModifiers ->
                            requiredModifiers.optionData.forEach { optionData ->
                                if (optionData.apiProductModifier?.id == modifierId) {
                                    optionData.checked = true
                                }
                            }
                        }

                        findProduct?.customizeItems?.forEach { customizeItems ->
                            customizeItems.items.forEach { custom ->
                                if (custom.id == modifierId) custom.checked = true
                            }
                        }
                    }

                    // The special request is stored only when a menu product was matched for this
                    // line item.
                    if (!product?.specialInstructions.isNullOrEmpty() && findProduct != null) {
                        findProduct.specialRequest = product?.specialInstructions ?: ""
                    }

                    // Unmatched products are added as null and dropped by `filterNotNull` below.
                    // The group copy therefore carries only menu products that were found, along
                    // with their checked flags, for bundle editing.
                    productsFoundOnBundle.add(findProduct)
                }

                //Keep only the selected products in the group
                productsSelected.add(group.copy(products = productsFoundOnBundle.filterNotNull()))
            }

            // Bundle rows have no customization list. Their details are in `itemSummaryList`, a
            // mixed list of `GroupTitle`, `ItemTitle` and `ModifierOfItem` rows. The cart identity
            // is the bundle's `bundleLineItemId`, and no discount is attached.
            orderItems.add(
                OrderHistoryItem(
                    itemId = orderItem.bundleId.orEmpty(),
                    itemName = orderItem.displayName.orEmpty(),
                    itemPriceDisplay = orderItem.displayPrice.orEmpty(),
                    itemPrice = orderItem.price ?: 0.0,
                    itemCurrency = order.currency,
                    itemDateFormatted = "",
                    itemDate = "",
                    itemQuantity = orderItem.quantity,
                    itemPictureUrl = orderItem.images.getImageUrl()?.src,
                    itemCustomizationList = null,
                    itemSummaryList = itemsDescription,
                    specialRequest = "",
                    discount = null,
                    cartUuid = orderItem.bundleLineItemId.orEmpty(),
                    groups = productsSelected,
                    isBundle = true
                )
            )
        }

        // Theme parks use pickup strings; otherwise the delivery title and the venue's configured
        // delivery description are used.
        val pickupOrDeliveryTitle = if (isThemePark) getApplication<Application>().getString(R.string.food_and_bev_billing_pickup_title)
        else getApplication<Application>().getString(R.string.food_and_bev_billing_delivery_title)
        val pickupOrDeliveryDescription = if (isThemePark) getApplication<Application>().getString(R.string.food_and_bev_billing_pickup_description)
        else CommerceModule.venueDeliveryDescription

        listViewItems.add(OrderHistoryTitleItem(pickupOrDeliveryTitle))
        listViewItems.add(OrderDescriptionItem(pickupOrDeliveryDescription))

        // The count comes from `Cart.itemCount`, not from the number of rows built above.
        val numberOfProductsTitleText = getApplication<Application>().getString(R.string.order_history_detail_items_in_order, Cart.itemCount)
        listViewItems.add(OrderHistoryTitleItem(numberOfProductsTitleText))
        listViewItems.addAll(orderItems)

        val orderSummaryText = getApplication<Application>().getString(R.string.order_history_detail_order_total_summary)
        listViewItems.add(OrderHistoryTitleItem(orderSummaryText))
        // When there is no order, the summary shows empty display strings and 0.0 amounts.
        listViewItems.add(OrderHistorySummaryItem(order?.displayOrderSubtotal ?: "", order?.orderSubtotal
                ?: 0.0,
                order?.displayOrderTax ?: "", order?.orderTax ?: 0.0,
                order?.displayOrderTotal ?: "", order?.orderTotal ?: 0.0,
                "", order?.currency, order?.discounts))
        // The discounts block appears only when discounts are enabled and the venue is a theme
        // park. It holds one row per order discount, keyed by its `lineItemId`.
        if (isFoodAndBeverageDiscountsEnabled && isThemePark) {
            val discountsTitle = getApplication<Application>().getString(R.string.food_and_bev_billing_discounts_title)
            listViewItems.add(OrderHistoryTitleItem(discountsTitle))
            order?.discounts?.let { discounts ->
                discounts.forEach { orderDiscount ->
                    listViewItems.add(OrderDiscountsItem(
                            orderDiscount.displayName.orEmpty(),
                            orderDiscount.lineItemId.orEmpty())
                    )
                }
            }
            // A trailing `OrderDiscountsItem` built with default arguments is added only when the
            // cart has items and its API total is above zero.
            if (!Cart.isEmpty() && Cart.apiSum > 0.0) {
                listViewItems.add(
                        OrderDiscountsItem()
                )
            }
        }
        return listViewItems
    }

    /**
     * Returns the first product with that line item id, or null when the list is null or nothing
     * matches.
     */
    private fun getProductByLineItem(lineItemId: String, products: List<ApiProduct>?): ApiProduct? {
        products ?: return null
        return products.firstOrNull { it.lineItemId == lineItemId }
    }
    
    /**
     * Rebuilds the menu product, then removes the item from `Cart`. A `true` result triggers a
     * server sync. A `false` result clears the cart and repository and signals that the cart
     * became empty. Uses `.value`, so it must run on the main thread.
     */
    fun removeItemFromCart(item: OrderHistoryItem) {
        matchItemToProductInMenu(item).let {
            if (Cart.removeFromCart(item.cartUuid, it!!, item.itemQuantity, false))
                updateOrder()
            else {
                Cart.clear()
                CommerceRepository.resetHard()
                cartGotEmptyMutableLiveData.value = Event(true)
            }
        }
    }
    
    /**
     * Stores the rebuilt product, which may be null, together with the cart uuid and quantity in
     * the repository before emitting the item id. Observers can then read the edit state from the
     * repository.
     */
    fun editItemFromCart(item: OrderHistoryItem) {
        matchItemToProductInMenu(item).let {
            CommerceRepository.setCreateOrderProductData(item.cartUuid, it, item.itemQuantity)
            editItemInCartMutableLiveData.value = Event(item.itemId)
        }
    }
    
    /**
     * Looks up the menu product by `itemId` and returns a copy with every option's `checked` flag
     * set from the cart item's customization list. For example, customizations ["m1"] against
     * options m1 and m2 give m1 checked and m2 unchecked.
     */
    private fun matchItemToProductInMenu(item: OrderHistoryItem): CreateOrderProductData? {
        var product = CommerceRepository.findCreateOrderProductData(item.itemId).value
        
        val customizeItems =
                mutableListOf<CustomizeSection>()
        product?.customizeItems?.forEach { section ->
            val options = mutableListOf<CustomizedOption>()
            section.items.forEachIndexed { index, option ->
                val isChecked = !item.itemCustomizationList?.firstOrNull {
                    it.customizationItemId == option.id
                }?.customizationItemId.isNullOrEmpty()
                // `index` always equals the current size, so this appends in the section's
                // original order.
                options.add(index, option.copy(checked = isChecked))
            }
            customizeItems.add(section.copy(items = options))
        }
        
        var requiredModifiers =
                mutableListOf<ModifierData>()
        product?.requiredModifiers?.forEach {
            var optionData =
                    mutableListOf<OptionData>()
            it.optionData.forEach { customization ->
                optionData.add(
                        customization.copy(checked = item.itemCustomizationList?.firstOrNull {
                            it.customizationItemId == customization.id
                        } != null
                        ))
            }
            // Every required-modifier group is marked checked, whichever of its options were
            // selected.
            requiredModifiers.add(it.copy(optionData = optionData, checked = true))
        }
        
        // Returns null when the menu lookup finds no product for `itemId`.
        return product?.copy(
                requiredModifiers = requiredModifiers,
                customizeItems = customizeItems,
                isCustomizable = true,
                hasCustomizations = !item.itemCustomizationList.isNullOrEmpty() || item.specialRequest.isNotEmpty(),
                specialRequest = item.specialRequest)
    }
    
    /**
     * Syncs the local cart to the server. If `Cart.orderId` is null, nothing is sent and no event
     * is emitted. A non-null response updates the order id and total and emits `true`. A null
     * response or any exception calls `Cart.restoreRemovedItems` and emits `false`.
     */
    private fun updateOrder() {
        launch {
            try {
                val updateRequest =
                    Cart.createOrderData(null, CommerceModule.venueId)
                Cart.orderId?.also { orderId ->
                    CommerceRepository.updateOrder(
                        updateRequest,
                        orderId
                    )?.also {
                        Cart.orderId = it.orderId
                        // `apiSum` keeps its previous value when the response has no order total.
                        it.orderTotal?.also {
                            Cart.apiSum = it
                        }
                        isCartSuccesfulyUpdatedMutableLiveData.value =
                            Event(
                                true
                            )
                    }
                        ?: run {
                            Cart.restoreRemovedItems()
                            isCartSuccesfulyUpdatedMutableLiveData.value =
                                Event(
                                    false
                                )
                        }
                }
            } catch (e: Exception) {
                Cart.restoreRemovedItems()
                isCartSuccesfulyUpdatedMutableLiveData.value =
                    Event(
                        false
                    )
            }
        }
    }

    /**
     * Public entry point for callers outside this class that need the same sync.
     */
    fun updateOrderAndCart() {
        updateOrder()
    }

    /**
     * Removes the product the repository currently holds for editing, using its stored cart uuid
     * and quantity. The last argument is `true` here, unlike `removeItemFromCart`, and no server
     * sync follows.
     */
    fun removeItemToEdit() {
        val productToEdit = CommerceRepository.getCreateOrderProductFromCart().value
        productToEdit?.let {
            Cart.removeFromCart(CommerceRepository.cartUuidtoEdit, productToEdit,
                CommerceRepository.cartProductToEditQuantity, true)
        }
    }

    /**
     * Bundles are removed with a fixed quantity of 1, using the bundle row's cart uuid.
     */
    fun removeItemToEditBundle(pair : Pair<CreateOrderProductData, OrderHistoryItem>) {
        Cart.removeFromCart(
            pair.second.cartUuid,
            pair.first,
            1,
            true
        )
    }

    /**
     * Returns `false` when discount types are not loaded yet or the type id is unknown, so such
     * discounts are never linked to a product row.
     */
    private fun requiresLineItemSelection(type: String): Boolean {
        val apiDiscountTypes = CommerceRepository.apiDiscountTypeListMutableLiveData.value ?: return false
        return apiDiscountTypes.firstOrNull { it.id == type }?.requiresLineItemSelection ?: false
    }

    /**
     * Exposes the repository's LiveData directly, so observers see the same emissions.
     */
    val nutritionFactsLiveData: LiveData<ApiMenuLinks?> = CommerceRepository.nutritionFactsLiveData

    /**
     * The discount is removed locally before the sync starts. The analytics event fires right
     * away, without waiting for the sync result.
     */
    fun removeDiscount(discount: OrderDiscountsItem) {
        Cart.removeDiscount(discount.cartDiscountUuid)
        updateOrder()
        CommerceAnalytics.analyticsRemoveDiscountTapped(discount.discountTitle)
    }

    /**
     * These methods forward to `CommerceAnalytics` and keep no state.
     */
    fun analyticsCartScreenShowed() {
        CommerceAnalytics.reportCartScreenDisplayed()
    }

    fun analyticsApplyAPassDiscountsTapped() {
        CommerceAnalytics.analyticsApplyAPassDiscountsTapped()
    }

    fun analyticsDiscountAppliedSuccessfully(displayName: String) {
        CommerceAnalytics.analyticsDiscountAppliedSuccessfully(displayName)
    }

    /**
     * Uses `postValue`, so the bundle edit request may be sent from any thread; observers get the
     * product and its cart row together.
     */
    fun editBundleItem(bundleProduct: CreateOrderProductData, orderHistoryItem: OrderHistoryItem) {
        editBundleItemInCartMutableLiveData.postValue(Event(Pair(bundleProduct, orderHistoryItem)))
    }
}
