package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.rest.ApiProductModifierGroups

/**
 * A required modifier group (min above 0) of a product, shown as a choice of options.
 */
data class ModifierData(
    val id: String,
    val displayName: String,
    val min: Int,
    val max: Int,
    val optionData: List<OptionData>
) {
    /** True once at least min options are checked. */
    val isRequiredFulfilled: Boolean get() = optionData.count { it.isChecked } >= min
}

data class OptionData(
    val id: String,
    val groupId: String,
    val title: String,
    val price: Double,
    val displayPrice: String,
    var isChecked: Boolean = false
)

/**
 * An optional modifier group: each option can be added a number of times, up to max.
 */
data class CustomizeSection(
    val id: String,
    val title: String,
    val min: Int,
    val max: Int,
    val items: List<CustomizedOption>
)

data class CustomizedOption(
    val id: String,
    val groupId: String,
    val name: String,
    val price: Double,
    val displayPrice: String,
    var count: Int = 0
)

fun ApiProductModifierGroups.toRequiredModifierSection(): ModifierData = ModifierData(
    id = id ?: "",
    displayName = displayName ?: "",
    min = min ?: 0,
    max = max ?: 0,
    optionData = modifiers.orEmpty().map {
        OptionData(
            id = it.id ?: "",
            groupId = id ?: "",
            title = it.displayName ?: "",
            price = it.price ?: 0.0,
            displayPrice = it.displayPrice ?: ""
        )
    }
)

fun ApiProductModifierGroups.toCustomizeSection(): CustomizeSection = CustomizeSection(
    id = id ?: "",
    title = displayName ?: "",
    min = min ?: 0,
    max = max ?: 0,
    items = modifiers.orEmpty().map {
        CustomizedOption(
            id = it.id ?: "",
            groupId = id ?: "",
            name = it.displayName ?: "",
            price = it.price ?: 0.0,
            displayPrice = it.displayPrice ?: ""
        )
    }
)
