/*
 * Tracks a bundle's quantity and, for each product group, a fixed list of slots that each hold a
 * chosen product or null. Screens fill the slots through setSelected and saveCustomize and read
 * them back through getSelected. getSectionList turns the current state into display rows, and
 * getFilledProduct produces the finished bundle from the slots. The slot map is built from
 * productData before originalBundleProduct takes its snapshot. isModified compares that snapshot
 * with the live slots, and showError only changes the rows built on the next getSectionList call.
 */
package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.orderhistory.ModifierOfItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem
import te2.io.commerce.foodandbeverage.rest.ApiMenuLinks

class BundleDetailScreenData(
    val productData: CreateOrderProductData,
    var count: Int,
    val isComingFromCart: Boolean = false,
    val orderHistoryItem: OrderHistoryItem? = null,
    val apiMenuLinks: ApiMenuLinks? = null
) {
    /**
     * Keyed by group id in the order of productData.productGroups, so rows come out in that same
     * order. A group that already has selections reuses its own list, so slot writes also land in
     * that group of productData.
     */
    private val selectedProductsByGroupId = initSelectedProduct()
    var showError = false
    /**
     * Copies each group's selection list and each selected product, so later slot edits leave this
     * snapshot as it was for isModified.
     */
    var originalBundleProduct : CreateOrderProductData = productData.copy(productGroups = productData.productGroups?.map {
        it.copy(selectedProducts = it.selectedProducts?.map { productIt ->
            productIt?.copy()
        }?.toMutableList())
    })

    private fun initSelectedProduct(): LinkedHashMap<String, MutableList<CreateOrderProductData?>> {
        val result = linkedMapOf<String, MutableList<CreateOrderProductData?>>()
        productData.productGroups?.forEach {
            val group = if (it.selectedProducts.isNullOrEmpty()) {
                // A group with max 3 and no stored selections gets the slots [null, null, null].
                MutableList<CreateOrderProductData?>(it.max) { null }
            } else {
                it.selectedProducts
            }

            result[it.id] = group
        }

        return result
    }

    /**
     * Stores a copy of the group's product whose id matches, so later customizing doesn't change
     * the menu's product. first throws when no product matches, and itemIndex must be inside the
     * slot list.
     */
    fun setSelected(overlayWrapper: BundleBuilderOverlayWrapper, itemSelectedId: String) {
        selectedProductsByGroupId[overlayWrapper.bundleProductGroup.id]?.set(
            overlayWrapper.itemIndex,
            overlayWrapper.bundleProductGroup.products?.first {
                it.id == itemSelectedId
            }?.copy()
        )
    }

    fun getSelected(wrapper: BundleBuilderOverlayWrapper): CreateOrderProductData? =
        selectedProductsByGroupId[wrapper.bundleProductGroup.id]?.get(wrapper.itemIndex)

    /**
     * Rows come in this order: description, counter, then each group's title followed by one row
     * per slot, then the nutrition link when there is one.
     */
    fun getSectionList(): List<BundleDetailScreenSection> {
        val result = mutableListOf<BundleDetailScreenSection>()

        result.add(
            BundleDescriptionSection(
                id = "description",
                name = productData.title,
                description = productData.description,
                price = productData.displayPrice
            )
        )

        result.add(
            BundleCounterSection(
                id = "count",
                count = count,
                maxQuantity = productData.maxQuantity,
                minCount = productData.minCount
            )
        )

        productData.productGroups?.forEach { bundleGroup ->
            result.add(
                BundleGroupTitle(
                    id = bundleGroup.id,
                    groupTitle = bundleGroup.displayName,
                    quantity = bundleGroup.max
                )
            )
            // A group missing from the slot map still gets its title row but no slot rows.
            val selectedProductsByGroup = selectedProductsByGroupId[bundleGroup.id] ?: return@forEach
            // Slot ids join the group id and the index, so slot 1 of group "g1" is "g1_1".
            selectedProductsByGroup.forEachIndexed { index, productData ->
                result.add(
                    if (productData == null && showError) {
                        // An empty slot is flagged only after showError is set, so the error shows
                        // up on the next rebuild.
                        BundleEmptyErrorItem(
                            id = bundleGroup.id + "_" + index,
                            bundleBuilderOverlayWrapper = BundleBuilderOverlayWrapper(
                                bundleGroup,
                                index
                            )
                        )
                    } else if (productData == null) {
                        BundleEmptyItem(
                            id = bundleGroup.id + "_" + index,
                            bundleBuilderOverlayWrapper = BundleBuilderOverlayWrapper(
                                bundleGroup,
                                index
                            )
                        )
                    } else if (!allRequiredAreSelected(productData)){
                        // A filled slot whose required modifiers are below their minimum is shown
                        // as an error, even when showError is false.
                        BundleSelectedItem(
                            id = bundleGroup.id + "_" + index,
                            name = productData.title,
                            price = getDisplayPrice(productData),
                            bundleBuilderOverlayWrapper = BundleBuilderOverlayWrapper(
                                bundleGroup,
                                index,
                                productData.id
                            ),
                            isError = true,
                            customizedList = getCustomizationList(productData),
                            isShowCustomizationCTA = productData.isShowCustomizationCTA()
                        )

                    }
                    else {
                        BundleSelectedItem(
                            id = bundleGroup.id + "_" + index,
                            name = productData.title,
                            price = getDisplayPrice(productData),
                            bundleBuilderOverlayWrapper = BundleBuilderOverlayWrapper(
                                bundleGroup,
                                index,
                                productData.id
                            ),
                            isError = false,
                            customizedList = getCustomizationList(productData),
                            isShowCustomizationCTA = productData.isShowCustomizationCTA()
                        )
                    }
                )
            }
        }

        // The link row is added only when ref is neither null nor blank.
        apiMenuLinks?.let{
            if (!apiMenuLinks.ref.isNullOrBlank()) {
                result.add(
                    BundleNutritionLinkSection(
                        id = "apiMenuLinks",
                        ref = it.ref
                    )
                )
            }
        }

        return result
    }

    /**
     * Keeps count at or above minCount, so with minCount 1 and count 1 nothing changes.
     */
    fun reduceOne() {
        if (count <= productData.minCount) {
            return
        }
        count--
    }

    /**
     * Keeps count at or below maxQuantity.
     */
    fun addOne() {
        if (count >= productData.maxQuantity) {
            return
        }
        count++
    }

    /**
     * True only when no slot in any group is null, and also true when there are no groups.
     */
    fun isFilled(): Boolean {
        return selectedProductsByGroupId.values.all {
            it.all { product ->
                product != null
            }
        }
    }

    /**
     * Empty slots pass here, so this only checks the required modifiers of products already
     * chosen.
     */
    fun allRequiredAreSelected(): Boolean {
        return selectedProductsByGroupId.values.all {
            it.all { product ->
                product == null || allRequiredAreSelected(product)
            }
        }
    }

    /**
     * Replaces the slot's product with a copy of the customized one.
     */
    fun saveCustomize(wrapper: BundleCustomizeWrapper) {
        selectedProductsByGroupId[wrapper.productGroupId]?.set(
            wrapper.itemIndex,
            wrapper.product.copy()
        )
    }

    /**
     * Puts the current count and the live slot lists into a copy of productData.
     */
    fun getFilledProduct(): CreateOrderProductData {
        return productData.copy(
            count = count,
            productGroups = productData.productGroups?.map {
                it.copy(selectedProducts = selectedProductsByGroupId[it.id])
            }
        )
    }

    /**
     * Null when the screen wasn't opened with an order history item.
     */
    fun getFilledProductAndOrderHistory(): Pair<CreateOrderProductData, OrderHistoryItem>? {
        val history = orderHistoryItem ?: return null
        return getFilledProduct() to history
    }

    /**
     * Compares slot product ids, one position at a time, against the snapshot. Changes made only
     * to a product's modifiers keep its id and don't count here.
     */
    fun isModified(): Boolean {
        originalBundleProduct.productGroups?.forEach { group ->
            val selectedProduct = selectedProductsByGroupId[group.id]
            if (!group.sameSelectedProducts(selectedProduct)) {
                return true
            }
        }
        return false
    }

    /** A product's upsell price; none when it costs nothing extra. */
    private fun getDisplayPrice(productData: CreateOrderProductData): String? =
        if (productData.price == 0.0) null else productData.displayPrice

    /**
     * The chosen options of a slot's product, then its chosen customizations, each with its price
     * when it costs extra.
     */
    private fun getCustomizationList(productData: CreateOrderProductData): List<ModifierOfItem> =
        productData.requiredModifiers.flatMap { it.optionData }.filter { it.checked }
            .map { ModifierOfItem(it.title, if (it.price == 0.0) null else it.displayPrice) } +
            productData.customizeItems.flatMap { it.items }.filter { it.checked }
                .map { ModifierOfItem(it.name, if (it.price == 0.0) null else it.displayPrice) }

    /**
     * Every required modifier needs at least min checked options, so a modifier with min 2 and one
     * option checked fails. A product with no required modifiers passes.
     */
    private fun allRequiredAreSelected(productData: CreateOrderProductData): Boolean =
        productData.requiredModifiers.all { modifier -> modifier.optionData.count { it.checked } >= modifier.min }
}
