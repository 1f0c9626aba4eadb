/*
 * Defines the row types of an order's detail list as one sealed hierarchy, so a list can be
 * matched exhaustively on the kind of row. Bundle rows form a nested sealed class that an item's
 * itemSummaryList carries, possibly beside values of other types. OrderHistoryItem adds read-only
 * aliases and two derived values.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import te2.io.commerce.foodandbeverage.model.BundleProductGroup
import te2.io.commerce.foodandbeverage.rest.ApiDiscountResponse

/**
 * The rows of an order's detail list (cart and order history).
 */
sealed class OrderHistoryListItem

class OrderHistoryTitleItem(val title: String) : OrderHistoryListItem()

class OrderDescriptionItem(val description: String) : OrderHistoryListItem()

class OrderHistoryInfoItem(val location: String, val displayOrderNumber: String) : OrderHistoryListItem()

/**
 * A product or a bundle of the order. A bundle carries the rows of its parts in itemSummaryList and
 * its groups with the chosen products.
 */
class OrderHistoryItem(
    val itemId: String,
    val itemName: String,
    val itemPriceDisplay: String,
    val itemPrice: Double,
    val itemCurrency: String?,
    val itemDateFormatted: String,
    val itemDate: String,
    val itemQuantity: Int,
    val itemPictureUrl: String?,
    val itemCustomizationList: List<OrderHistoryItemCustomization>?,
    val itemSummaryList: List<Any>? = null,
    val specialRequest: String = "",
    val discount: ApiDiscountResponse? = null,
    val cartUuid: String = "",
    val groups: List<BundleProductGroup>? = null,
    val isBundle: Boolean = false
) : OrderHistoryListItem() {
    /**
     * These aliases return the constructor values unchanged.
     */
    val currency: String? get() = itemCurrency
    val itemPriceAmount: Double get() = itemPrice
    val imageUrl: String? get() = itemPictureUrl
    val lineItemDiscount: ApiDiscountResponse? get() = discount
    /**
     * Keeps only the bundle rows of itemSummaryList and drops values of any other type. It is null
     * when there is no summary list.
     */
    val itemBundleList: List<SummaryBundledItems>? get() = itemSummaryList?.filterIsInstance<SummaryBundledItems>()

    /** The chosen options of the item's required modifier groups (a size, say), or "". */
    val itemRequiredModifier: String
        get() = itemCustomizationList.orEmpty().filter { it.isRequired }.joinToString(", ") { it.customizationItemName }
}

/**
 * isRequired decides whether the customization's name joins itemRequiredModifier. With Large
 * required and Extra cheese not, that gives "Large".
 */
class OrderHistoryItemCustomization(
    val customizationItemId: String,
    val customizationItemName: String,
    val customizationItemPrice: String,
    val isRequired: Boolean,
    val category: String?
)

/**
 * Carries each total twice, as a display string and as an amount.
 */
data class OrderHistorySummaryItem(
    val subtotalDisplay: String,
    val subtotalAmount: Double,
    val taxesDisplay: String,
    val taxesAmount: Double,
    val orderTotalDisplay: String,
    val totalAmount: Double,
    val chargedString: String,
    val currency: String?,
    val discounts: List<ApiDiscountResponse>?
) : OrderHistoryListItem()

/**
 * An applied discount; with no title, the row that offers to add one.
 */
class OrderDiscountsItem(val discountTitle: String = "", val cartDiscountUuid: String = "") : OrderHistoryListItem()

/**
 * The rows under a bundle: a group's title, a chosen product and its modifiers.
 */
sealed class SummaryBundledItems : OrderHistoryListItem()

class GroupTitle(val title: String) : SummaryBundledItems()

/**
 * Either the name or the price may be null.
 */
class ItemTitle(val name: String?, val price: String?) : SummaryBundledItems()

/**
 * price is optional, so a modifier can be shown with no price.
 */
class ModifierOfItem(val name: String, val price: String? = null) : SummaryBundledItems()
