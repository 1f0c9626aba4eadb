/*
 * Describes one bundle group: the products it offers, how many of them can be chosen, and which
 * ones are chosen. The bundle screen uses these groups to build its slots and compares chosen ids
 * to detect edits.
 */
package te2.io.commerce.foodandbeverage.model

data class BundleProductGroup(
    val id: String,
    val displayName: String,
    val max: Int,
    val products: List<CreateOrderProductData>?,
    val selectedProducts: MutableList<CreateOrderProductData?>? = null
) {
    /**
     * Copies each product together with its modifier options and customize items, so checking an
     * option on the copy leaves this group's objects untouched. The copy starts with no
     * selections.
     */
    fun hardCopy(): BundleProductGroup {
        return copy(
            products = products?.map {
                it.copy(
                    requiredModifiers = it.requiredModifiers.map {
                        it.copy(optionData = it.optionData.map {
                            it.copy()
                        })
                    },
                    customizeItems = it.customizeItems.map { section ->
                        section.copy(items = section.items.map { option -> option.copy() })
                    }
                )
            },
            selectedProducts = null
        )
    }

    /**
     * A null productId finds nothing unless some product's id is also null.
     */
    fun findProduct(productId: String?): CreateOrderProductData? {
        return products?.firstOrNull { productId == it.id }
    }

    /**
     * Walks this group's selections in order and compares ids with the same index in the other
     * list. A null other list matches only null selections, the other list must be at least as
     * long, and entries past this group's own count are ignored.
     */
    fun sameSelectedProducts(mutableList: List<CreateOrderProductData?>?): Boolean {
        selectedProducts?.forEachIndexed { i, it ->
            if (mutableList?.get(i)?.id != it?.id) {
                return false
            }
        }
        return true
    }
}

/**
 * The bundle group that offers the product, or null.
 */
fun CreateOrderProductData.resolveGroup(productId: String?): BundleProductGroup? =
    productGroups?.firstOrNull { group -> group.products?.any { it.id == productId } == true }
