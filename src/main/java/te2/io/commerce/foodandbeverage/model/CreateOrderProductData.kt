package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.rest.ApiProductDetails

/**
 * One product or bundle of a menu category, with the guest's current choices.
 */
data class CreateOrderProductData(
    val id: String,
    val title: String,
    val description: String,
    val requiredModifiers: List<ModifierData> = emptyList(),
    val displayPrice: String,
    val price: Double,
    val imageUrl: String,
    val currency: String,
    val apiProductDetails: ApiProductDetails? = null,
    var quantity: Int,
    val maxQuantity: Int,
    val customizeItems: List<CustomizeSection> = emptyList(),
    val isSelected: Boolean = false,
    val isCurrentBundleProduct: Boolean = false,
    val isBundleGroupProduct: Boolean = false,
    val productGroups: List<BundleProductGroup>? = null,
    val categoryId: String = "",
    val count: Int = 1,
    val isCustomizable: Boolean = false,
    val hasCustomizations: Boolean = false,
    var specialRequest: String = "",
    var selected: Boolean = false,
    val isUpdating: Boolean = false,
    val serverProductGroups: List<BundleProductGroup>? = null
) {
    /** The quantity chosen on the menu row. */
    var currentCount: Int
        get() = quantity
        set(value) {
            quantity = value
        }

    /** Fewer than one of an item is never ordered. */
    val minCount: Int get() = 1

    val isBundle: Boolean get() = productGroups != null

    /** A product with options to choose offers the customize screen. */
    fun isShowCustomizationCTA(): Boolean = requiredModifiers.isNotEmpty() || customizeItems.isNotEmpty()
}

/**
 * A menu category and its products and bundles.
 */
data class CreateOrderCategory(
    val id: String,
    val label: String,
    val createOrderProductDataList: List<CreateOrderProductData>
)

/**
 * The same categories with every selection cleared: products unselected at quantity 1, no option
 * or customization checked, no required group fulfilled.
 */
fun List<CreateOrderCategory>.copyWithStateReset(): List<CreateOrderCategory> = map { category ->
    category.copy(createOrderProductDataList = category.createOrderProductDataList.map { product ->
        product.copy(
            isSelected = false,
            quantity = 1,
            requiredModifiers = product.requiredModifiers.map { modifier ->
                modifier.copy(optionData = modifier.optionData.map { it.copy(checked = false) }, checked = false)
            },
            customizeItems = product.customizeItems.map { section ->
                section.copy(items = section.items.map { it.copy(checked = false) })
            },
            productGroups = product.productGroups?.map { it.hardCopy() }
        )
    })
}
