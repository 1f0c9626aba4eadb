/*
 * Shows a product's customization screen as one flat RecyclerView list, turning the product data,
 * its required modifiers, the customize sections and an optional link into rows of six view types.
 * The walks in getCount, getItemType and getItem map each adapter position to a row kind and to
 * the model object behind it, so all three must keep the same order: description, each modifier
 * title with its options, each section title with its items, special request, then nutrition
 * information. Binding writes option choices into the OptionData objects and reports item, option
 * and text changes through the constructor callbacks. setDescriptionData must run before the list
 * is laid out, since counting and typing read productData.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.common.SimpleTextWatcher
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.CustomizeSection
import te2.io.commerce.foodandbeverage.model.CustomizedOption
import te2.io.commerce.foodandbeverage.model.ModifierData
import te2.io.commerce.foodandbeverage.model.OptionData
import te2.io.commerce.foodandbeverage.rest.ApiMenuLinks
import te2.io.commerce.foodandbeverage.view.CreateOrderCustomizeConstraintLayout

/**
 * customizedItemClicked fires on any checkbox change of a section item, specialRequestAdded on
 * each text change and on setSpecialRequestData, openNutritionLink with the link's ref, and
 * optionDataSelected after every option tap.
 */
class CustomizeItemAdapter(private val context: Context,
                           private val customizedItemClicked: (CustomizedOption) -> Unit,
                           private val specialRequestAdded: (String) -> Unit,
                           private val openNutritionLink: (String) -> Unit,
                           private val optionDataSelected: (OptionData) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemType and switched on in onCreateViewHolder; any other value
     * gets a bare TextView holder.
     */
    companion object {
        const val VIEW_TYPE_SECTION_TITLE = 0
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_SPECIAL_REQUEST = 2
        const val VIEW_TYPE_DESCRIPTION = 3
        const val VIEW_TYPE_ITEM_OPTION = 4
        const val VIEW_TYPE_NUTRITION_INFORMATION = 5
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * When set, the list gains a nutrition row after the special request row, and its ref is what
     * openNutritionLink receives.
     */
    private var link: ApiMenuLinks? = null

    private var items: List<CustomizeSection> = listOf()
    /**
     * getCount, getItemType, getItem and findModifierData all read this, so using the adapter
     * before setDescriptionData throws UninitializedPropertyAccessException.
     */
    private lateinit var productData : CreateOrderProductData
    /**
     * Kept here so the typed text is restored when the special request row is rebound.
     */
    private var specialRequest = ""


    /**
     * Null is stored as an empty list; clearing count makes the next getItemCount recount, and no
     * notify call is made here.
     */
    fun setData(items: List<CustomizeSection>?) {
        if (items != null) {
            this.items = items
        } else {
            this.items = listOf()
        }
        count = 0
    }

    /**
     * Echoes the value to the callback at once, so the listener sees it without any text change.
     */
    fun setSpecialRequestData(specialRequest: String) {
        this.specialRequest = specialRequest
        specialRequestAdded(specialRequest)
    }

    /**
     * Clears count because the modifier and option rows depend on this product's
     * requiredModifiers.
     */
    fun setDescriptionData(productData : CreateOrderProductData) {
        this.productData = productData
        count = 0
    }

    fun setLink(link: ApiMenuLinks) {
        this.link = link
    }

    private fun getCharacterCount(length: Int) : String {
        // The current length is passed as the format argument of the character count string.
        return context.getString(R.string.food_and_bev_character_count, length)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType){
            VIEW_TYPE_SECTION_TITLE -> {
                val view = inflater.inflate(R.layout.customize_item_section_title_layout, parent, false)
                SectionTitleViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val view = inflater.inflate(R.layout.customize_item_layout, parent, false)
                ItemViewHolder(view)
            }
            VIEW_TYPE_SPECIAL_REQUEST -> {
                val view = inflater.inflate(R.layout.customize_item_special_request_layout, parent, false)
                SpecialRequestViewHolder(view)
            }
            VIEW_TYPE_DESCRIPTION -> {
                val view = inflater.inflate(R.layout.customize_item_description, parent, false)
                DescriptionViewHolder(view)
            }
            VIEW_TYPE_ITEM_OPTION -> {
                val view = inflater.inflate(R.layout.create_order_list_item_option, parent, false)
                OptionViewHolder(view)
            }
            VIEW_TYPE_NUTRITION_INFORMATION -> {
                val view = inflater.inflate(R.layout.customize_item_nutrition_information_layout, parent, false)
                NutritionInformationViewHolder(view)
            }
            else -> {
                // Fallback holder for an unknown view type; onBindViewHolder does nothing with it.
                DefaultViewHolder(TextView(context))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemType(position)
    }

    /**
     * Cache of getCount; getCount never returns less than 2, so 0 only means not yet counted.
     * getItemType reads it to spot the last row, so it relies on getItemCount having run.
     */
    private var count = 0

    override fun getItemCount(): Int {
        if (count == 0) {
            count = getCount()
        }
        return count
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SectionTitleViewHolder) {
            val item = getItem(position)
            if (item is CustomizeSection) {
                val customizeSection = item
                val title = customizeSection.sectionTitle
                // A maxOptionsModifiers of 0 shows no limit text at all.
                val quantity = if (customizeSection.maxOptionsModifiers != 0) context.resources.getString(R.string.create_order_list_item_maximum, customizeSection.maxOptionsModifiers.toString()) else ""
                viewHolder.bind(title, quantity)
            } else if (item is ModifierData) {
                val modifierData = item
                // The first option's flags stand for the whole modifier, e.g. isRequired with
                // minCount 1 shows the required text with "1"; a modifier with no options throws
                // here.
                val quantity = if (modifierData.optionData[0].isRequired) {
                    context.resources.getString(R.string.create_order_list_item_required
                            , modifierData.optionData[0].minCount.toString())
                } else {
                    context.resources.getString(R.string.create_order_list_item_maximum
                            , modifierData.optionData[0].maxCount.toString())
                }
                val title = context.resources.getString(R.string.create_order_list_item_select_quantity, modifierData.displayName)
                viewHolder.bind(title, quantity)
            }
        } else if (viewHolder is ItemViewHolder) {
            // Clears the old listener first so setting isChecked in bind on a recycled view does
            // not report a change to customizedItemClicked.
            viewHolder.checked.setOnCheckedChangeListener(null)
            val item : CustomizedOption = getItem(position) as CustomizedOption
            viewHolder.bind(item)

            // Once the section's maximum is reached a row tap can only uncheck a checked item;
            // otherwise it toggles. The resulting box change triggers the listener set below.
            viewHolder.layout.setOnClickListener {
                val section = findCustomizedSection(item)
                if (section != null && section.isMaxItemSelectedFulfilled()) {
                    if (item.isChecked)
                        viewHolder.checked.isChecked = false
                } else {
                    viewHolder.checked.isChecked = !viewHolder.checked.isChecked
                }
            }

            // Fires on every change in either direction and passes the item, not the new checked
            // state.
            viewHolder.checked.setOnCheckedChangeListener { _, _ -> customizedItemClicked(item) }
        } else if (viewHolder is SpecialRequestViewHolder) {
            viewHolder.bind(specialRequest)
            // The count starts from the stored text, e.g. 12 characters before any typing.
            viewHolder.characterCount.text = getCharacterCount(specialRequest.length)
            // Keeps specialRequest in step with the field and updates the count after each edit.
            viewHolder.editText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    specialRequest = editable.toString()
                    specialRequestAdded(editable.toString())
                    viewHolder.characterCount.text = getCharacterCount(specialRequest.length)
                }
            })
        } else if (viewHolder is NutritionInformationViewHolder) {
            // With no link or a null ref, the row gets no click listener.
            viewHolder.bind(link?.ref, openNutritionLink)
        } else if (viewHolder is DescriptionViewHolder) {
            viewHolder.bind(productData)
        } else if (viewHolder is OptionViewHolder) {
            val item = getItem(position) as OptionData
            viewHolder.bind(item, context)
            // When the modifier's requirement is met a tap can only clear a checked option;
            // otherwise it toggles. optionDataSelected is called even when nothing changed.
            viewHolder.optionCheckBox.setOnClickListener {
                val modifierData = findModifierData(item)

                if (modifierData != null && modifierData.isRequiredFulfilled) {
                    if (item.isChecked)
                        item.isChecked = false
                } else if (item.isChecked) {
                    item.isChecked = false
                } else {
                    item.isChecked = true
                }
                optionDataSelected(item)
            }
            // Single choice: every option of the same modifier is cleared before this one is
            // checked; if no modifier holds it, only this option is set.
            viewHolder.optionRadioButton.setOnClickListener {
                findModifierData(item)?.optionData?.forEach { optionData ->
                    optionData.isChecked = false
                }
                item.isChecked = true
                optionDataSelected(item)
            }
        }
    }

    /**
     * Compares with ==, so equals decides; forEach is inline, so return leaves the function and
     * the first matching modifier wins.
     */
    private fun findModifierData(optionData: OptionData): ModifierData? {
        val modifier = productData.requiredModifiers
        modifier.forEach { modifierData ->
            modifierData.optionData.forEach modifierToFind@ { toFind ->
                if (toFind == optionData) {
                    return modifierData
                }
            }
        }
        return null
    }

    /**
     * Same search over the sections; the first section holding an equal item is returned.
     */
    private fun findCustomizedSection(customizedOption: CustomizedOption): CustomizeSection? {
        items.forEach { customizeSection ->
            customizeSection.items.forEach sectionToFind@ { toFind ->
                if (toFind == customizedOption) {
                    return customizeSection
                }
            }
        }
        return null
    }

    class SectionTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.customize_item_title)
        val quantity: TextView = itemView.findViewById(R.id.customize_item_quantity_text)


        fun bind(title: String, quantity: String) {
            this.title.text = title
            this.quantity.text = quantity
        }

    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val item: TextView = itemView.findViewById(R.id.customize_item_title)
        val price: TextView = itemView.findViewById(R.id.customize_item_price)
        val checked: CheckBox = itemView.findViewById(R.id.customize_item_checkbox)
        val layout: ConstraintLayout = itemView.findViewById(R.id.customize_item_layout)

        fun bind(item: CustomizedOption) {
            this.item.text = item.label
            this.price.text = item.displayPrice
            this.checked.isChecked = item.isChecked
        }

    }

    class SpecialRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val editText: EditText = itemView.findViewById(R.id.special_request_et)
        val characterCount: TextView = itemView.findViewById(R.id.character_count_tv)

        fun bind(specialRequest: String) {
            editText.setText(specialRequest)
        }
    }

    class NutritionInformationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val linkTV = itemView.findViewById<TextView>(R.id.nutrition_facts_link)

        fun bind(nutritionLink: String?, openNutritionLink: (String) -> Unit) {
            if (nutritionLink != null) {
                linkTV.setOnClickListener {
                    openNutritionLink(nutritionLink)
                }
            }
        }
    }

    class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleTex : TextView = itemView.findViewById(R.id.customize_item_description_title_tv)
        private val descriptionTex : TextView = itemView.findViewById(R.id.customize_item_description_description_tv)
        private val priceTex : TextView = itemView.findViewById(R.id.customize_item_description_price_tv)

        private val footerView : CreateOrderCustomizeConstraintLayout =
                itemView.findViewById(R.id.create_order_list_item_customize_root_cl)


        fun bind(productData: CreateOrderProductData) {
            titleTex.text = productData.title
            descriptionTex.text = productData.description
            priceTex.text = productData.displayPrice

            // Every callback either does nothing or returns an empty string, so the footer cannot
            // act back on this adapter.
            footerView.setData(productData, {"" }, {}, {}, { "" }, true)
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvTitle: TextView? = itemView.findViewById(R.id.create_order_list_item_option_title_tv)
        private val tvPrice: TextView? = itemView.findViewById(R.id.create_order_list_item_option_price_tv)
        val optionRadioButton: RadioButton = itemView.findViewById(R.id.create_order_item_option_radio_button)
        val optionCheckBox: CheckBox = itemView.findViewById(R.id.create_order_item_option_check_box)


        fun bind(optionData: OptionData, context: Context) {
            tvTitle?.text = optionData.title

            tvPrice?.text = context.resources.getString(R.string.food_and_bev_price_option_product_each,
                    optionData.displayPrice)

            // minCount 1 shows a radio button; any other value, including 0 or 2, shows a
            // checkbox.
            if (optionData.minCount == 1) {
                optionRadioButton.visibility = View.VISIBLE
                optionCheckBox.visibility = View.GONE
                optionRadioButton.isChecked = optionData.isChecked
            } else {
                optionRadioButton.visibility = View.GONE
                optionCheckBox.visibility = View.VISIBLE
                optionCheckBox.isChecked = optionData.isChecked
            }
        }
    }

    // Rows: description, each required modifier with its options, each section with its items,
    // the special request row and, when a link is set, the nutrition information row.
    private fun getCount() : Int {
        // Starts at 1 for the description row. Example: one modifier with 2 options, one section
        // with 3 items and a link gives 1 + 3 + 4 + 2 = 10 rows.
        var position = 1

        productData.requiredModifiers.forEach { modifierData ->
            position ++
            modifierData.optionData.forEach {
                position++
            }
        }

        items.forEach { section ->
            position ++

            section.items.forEach {
                position ++
            }
        }

        if (link == null) {
            position ++
        } else {
            // The special request row plus the nutrition row.
            position += 2
        }

        return position
    }

    /**
     * With the example above: 0 description, 1 modifier title, 2–3 options, 4 section title, 5–7
     * items, 8 special request, 9 nutrition.
     */
    private fun getItemType(position: Int) : Int {
        if (position == 0) {
            return VIEW_TYPE_DESCRIPTION
        }

        var indexPosition = 1

        productData.requiredModifiers.forEach { modifierData ->
            if (indexPosition == position)
                return VIEW_TYPE_SECTION_TITLE
            indexPosition ++

            modifierData.optionData.forEach {
                if (indexPosition == position)
                    return VIEW_TYPE_ITEM_OPTION
                indexPosition++
            }
        }

        items.forEach { section ->
            if (indexPosition == position)
                return VIEW_TYPE_SECTION_TITLE

            // Incrementing before the check puts the first item right after its title; the
            // increment after the loop moves past the last item to the next title.
            section.items.forEach {
                indexPosition ++
                if (indexPosition == position)
                    return VIEW_TYPE_ITEM
            }
            indexPosition ++
        }

        // After both walks the position can only be one of the trailing rows; the cached count
        // decides whether it is the last one.
        if (position == count - 1 && link != null) {
            return VIEW_TYPE_NUTRITION_INFORMATION
        } else {
            return VIEW_TYPE_SPECIAL_REQUEST
        }
    }

    /**
     * Returns a ModifierData, OptionData, CustomizeSection or CustomizedOption in the same order
     * as getItemType; the description and trailing rows fall through to the exception, and their
     * binders never call this.
     */
    private fun getItem(position: Int): Any {
        var indexPosition = 1

        productData.requiredModifiers.forEach { modifierData ->
            if (indexPosition == position)
                return modifierData
            indexPosition ++

            modifierData.optionData.forEach {
                if (indexPosition == position)
                    return it
                indexPosition++
            }
        }

        items.forEach { section ->
            if (indexPosition == position)
                return section

            section.items.forEach {
                indexPosition ++
                if (indexPosition == position)
                    return it
            }
            indexPosition ++
        }

        throw IndexOutOfBoundsException()
    }

    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
