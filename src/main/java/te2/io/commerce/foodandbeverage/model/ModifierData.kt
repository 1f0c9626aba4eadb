/*
 * Turns a product's modifier groups from the menu API into the two kinds of choice sections the
 * screens show: required groups become ModifierData with OptionData rows, and optional ones become
 * CustomizeSection with CustomizedOption rows. Each choice lives in a mutable checked flag, which
 * isChecked and isRequiredFulfilled only read and write.
 */
package te2.io.commerce.foodandbeverage.model

import te2.io.commerce.foodandbeverage.rest.ApiProductModifier
import te2.io.commerce.foodandbeverage.rest.ApiProductModifierGroups

/**
 * A required modifier group (min above 0) of a product, shown as a choice of options. checked
 * (isRequiredFulfilled) is set by the screens once enough options are chosen.
 */
data class ModifierData(
    val id: String,
    val displayName: String,
    val min: Int,
    val max: Int,
    val optionData: List<OptionData>,
    val category: String? = null,
    var checked: Boolean = false
) {
    /** How many options must be chosen. */
    val requiredModifiers: Int get() = min

    var isRequiredFulfilled: Boolean
        get() = checked
        set(value) {
            checked = value
        }
}

data class OptionData(
    val id: String,
    val groupId: String,
    val title: String,
    val price: Double,
    val displayPrice: String,
    var checked: Boolean = false,
    val apiProductModifier: ApiProductModifier? = null,
    val isRequired: Boolean = true,
    val minCount: Int = 0,
    val maxCount: Int = 0
) {
    var isChecked: Boolean
        get() = checked
        /**
         * Without this name the setter of isChecked would be setChecked on the JVM, the same as
         * the setter of the checked property, and the class would not compile.
         */
        @JvmName("setIsChecked")
        set(value) {
            checked = value
        }
}

/**
 * An optional modifier group: up to max of its options can be added (0: no limit).
 */
data class CustomizeSection(
    val id: String,
    val title: String,
    val min: Int,
    val max: Int,
    val items: List<CustomizedOption>
) {
    val sectionTitle: String get() = title
    val maxOptionsModifiers: Int get() = max

    /**
     * Counts the checked items on each call. With max 2 and two items checked it is true; with max
     * 0 it is always false, since 0 means no limit.
     */
    fun isMaxItemSelectedFulfilled(): Boolean = max != 0 && items.count { it.checked } >= max
}

data class CustomizedOption(
    val id: String,
    val groupId: String,
    val name: String,
    val price: Double,
    val displayPrice: String,
    var checked: Boolean = false
) {
    val label: String get() = name

    var isChecked: Boolean
        get() = checked
        @JvmName("setIsChecked")
        set(value) {
            checked = value
        }
}

/**
 * Null ids, names and prices become "", "" and 0.0, and a missing modifier list gives no options.
 * Inside the map, id, min and max are the group's, so every option gets the group's id as groupId
 * and the group's min and max as minCount and maxCount. Options start unchecked, and isRequired
 * keeps its default of true.
 */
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
            displayPrice = it.displayPrice ?: "",
            apiProductModifier = it,
            minCount = min ?: 0,
            maxCount = max ?: 0
        )
    },
    category = category
)

fun ApiProductModifierGroups.toCustomizeSection(): CustomizeSection = CustomizeSection(
    id = id ?: "",
    title = displayName ?: "",
    min = min ?: 0,
    max = max ?: 0,
    items = modifiers.orEmpty().map {
        // Takes the same null defaults as the required section, and items start unchecked.
        CustomizedOption(
            id = it.id ?: "",
            groupId = id ?: "",
            name = it.displayName ?: "",
            price = it.price ?: 0.0,
            displayPrice = it.displayPrice ?: ""
        )
    }
)
