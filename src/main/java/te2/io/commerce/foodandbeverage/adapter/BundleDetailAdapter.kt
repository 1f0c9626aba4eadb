/*
 * Shows a bundle's detail screen as a RecyclerView list built from BundleDetailScreenSection items
 * that the caller submits. getItemViewType maps each section subtype to a view-type constant,
 * onCreateViewHolder builds the matching holder for that constant, and onBindViewHolder casts the
 * item according to the holder's class before binding it. These three mappings must agree. Holders
 * never change the list themselves; every tap becomes a BundleDetailScreenActions value passed to
 * bundleAction. The screen therefore changes only when the caller submits a new list, which
 * ListAdapter diffs with BundleDetailScreenSectionDiffCallback.
 */
package te2.io.commerce.foodandbeverage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import te2.io.commerce.R
import te2.io.commerce.databinding.BundleSelectedItemLayoutBinding
import te2.io.commerce.foodandbeverage.model.BundleCounterSection
import te2.io.commerce.foodandbeverage.model.BundleCustomizeItemSelected
import te2.io.commerce.foodandbeverage.model.BundleDescriptionSection
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenActions
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenSection
import te2.io.commerce.foodandbeverage.model.BundleEmptyErrorItem
import te2.io.commerce.foodandbeverage.model.BundleEmptyItem
import te2.io.commerce.foodandbeverage.model.BundleGroupTitle
import te2.io.commerce.foodandbeverage.model.BundleItemSelected
import te2.io.commerce.foodandbeverage.model.BundleMinusButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleNutritionLinkSection
import te2.io.commerce.foodandbeverage.model.BundlePlusButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleSelectedItem
import te2.io.commerce.foodandbeverage.model.OpenNutritionLink
import te2.io.commerce.foodandbeverage.view.CreateOrderCustomizeConstraintLayout

/**
 * context is used both to inflate layouts and to resolve text and drawables in the holders.
 * bundleAction is the only way user input leaves the adapter.
 */
class BundleDetailAdapter(
    private val context: Context,
    private val bundleAction: (BundleDetailScreenActions) -> Unit
) : ListAdapter<BundleDetailScreenSection, RecyclerView.ViewHolder>(
    BundleDetailScreenSectionDiffCallback()
) {

    /**
     * Created once from the adapter's context and reused for every layout except the selected-item
     * binding, which inflates with the parent's context.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * The values only need to be distinct, and they must match between getItemViewType and
     * onCreateViewHolder; RecyclerView pools recycled holders by this number.
     */
    companion object {
        const val VIEW_TYPE_SECTION_TITLE = 0
        const val VIEW_TYPE_EMPTY_ITEM = 1
        const val VIEW_TYPE_SELECTED_ITEM = 2
        const val VIEW_TYPE_DESCRIPTION = 3
        const val VIEW_TYPE_NUTRITION_INFORMATION = 4
        const val VIEW_TYPE_COUNTER_SECTION = 5
        const val VIEW_TYPE_EMPTY_ERROR_ITEM = 6
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SECTION_TITLE -> {
                val view =
                    inflater.inflate(R.layout.bundle_item_section_title_layout, parent, false)
                SectionTitleViewHolder(view)
            }
            VIEW_TYPE_EMPTY_ITEM -> {
                val view = inflater.inflate(R.layout.bundle_empty_item_layout, parent, false)
                EmptyItemViewHolder(view)
            }

            // This is the only row built through view binding. The holder also keeps the adapter
            // context so it can load drawables and inflate customization rows later.
            VIEW_TYPE_SELECTED_ITEM -> {
                val viewBinding = BundleSelectedItemLayoutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SelectedItemViewHolder(viewBinding, context)
            }
            VIEW_TYPE_DESCRIPTION -> {
                val view =
                    inflater.inflate(R.layout.customize_item_description, parent, false)
                DescriptionViewHolder(view)
            }
            VIEW_TYPE_NUTRITION_INFORMATION -> {
                val view =
                    inflater.inflate(R.layout.customize_item_nutrition_information_layout, parent, false)
                NutritionInformationViewHolder(view)
            }
            VIEW_TYPE_COUNTER_SECTION -> {
                val view = inflater.inflate(R.layout.bundle_counter_section, parent, false)
                CounterViewHolder(view)
            }
            VIEW_TYPE_EMPTY_ERROR_ITEM -> {
                val view = inflater.inflate(R.layout.bundle_empty_error_item_layout, parent, false)
                EmptyErrorItemViewHolder(view)
            }
            else -> {
                val view = TextView(context)
                return DefaultViewHolder(view)
            }
        }
    }

    /**
     * The when has no else branch, so it compiles only while it names every subtype of the section
     * type; adding a new subtype needs a new constant and branch here and in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is BundleGroupTitle -> VIEW_TYPE_SECTION_TITLE
            is BundleEmptyItem -> VIEW_TYPE_EMPTY_ITEM
            is BundleEmptyErrorItem -> VIEW_TYPE_EMPTY_ERROR_ITEM
            is BundleSelectedItem -> VIEW_TYPE_SELECTED_ITEM
            is BundleDescriptionSection -> VIEW_TYPE_DESCRIPTION
            is BundleNutritionLinkSection -> VIEW_TYPE_NUTRITION_INFORMATION
            is BundleCounterSection -> VIEW_TYPE_COUNTER_SECTION
        }
    }

    /**
     * Each cast relies on the holder having been created for this position's view type. A holder
     * paired with the wrong item type would throw ClassCastException. DefaultViewHolder matches no
     * branch, so nothing is bound to it.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is SectionTitleViewHolder -> {
                val section = getItem(position) as BundleGroupTitle
                viewHolder.bind(section, context)
            }
            is EmptyItemViewHolder -> {
                val section = getItem(position) as BundleEmptyItem
                viewHolder.bind(section, bundleAction)
            }
            is EmptyErrorItemViewHolder -> {
                val section = getItem(position) as BundleEmptyErrorItem
                viewHolder.bind(section, bundleAction)
            }
            is SelectedItemViewHolder -> {
                val section = getItem(position) as BundleSelectedItem
                viewHolder.bind(section, bundleAction)
            }
            is BundleDetailAdapter.NutritionInformationViewHolder -> {
                val section = getItem(position) as BundleNutritionLinkSection
                viewHolder.bind(section, bundleAction)
            }
            is BundleDetailAdapter.DescriptionViewHolder -> {
                val section = getItem(position) as BundleDescriptionSection
                viewHolder.bind(section)
            }
            is BundleDetailAdapter.CounterViewHolder -> {
                val section = getItem(position) as BundleCounterSection
                viewHolder.bind(section,bundleAction)
            }
        }
    }

    /**
     * Both views are looked up once per holder and reused across binds.
     */
    class SectionTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.customize_item_title)
        val quantity: TextView = itemView.findViewById(R.id.customize_item_quantity_text)


        /**
         * The section builds its own display strings and needs the context to resolve resources.
         */
        fun bind(section: BundleGroupTitle, context: Context) {
            title.text = section.getDisplayTitle(context)
            quantity.text = section.getDisplayQuantity(context)
        }
    }

    class EmptyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val bundleItemLayout = itemView.findViewById<View>(R.id.bundle_item_layout)

        /**
         * The listener is replaced on every bind, so a recycled row always sends the
         * overlayWrapper of the section it now shows.
         */
        fun bind(section: BundleEmptyItem, bundleAction: (BundleDetailScreenActions) -> Unit) {
            bundleItemLayout.setOnClickListener {
                bundleAction.invoke(BundleItemSelected(section.overlayWrapper))
            }
        }
    }

    class EmptyErrorItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val bundleItemLayout = itemView.findViewById<View>(R.id.bundle_item_layout)

        /**
         * An error placeholder sends the same BundleItemSelected action as a normal empty slot, so
         * tapping it opens the same selection flow.
         */
        fun bind(section: BundleEmptyErrorItem, bundleAction: (BundleDetailScreenActions) -> Unit) {
            bundleItemLayout.setOnClickListener {
                bundleAction.invoke(BundleItemSelected(section.overlayWrapper))
            }
        }
    }

    class SelectedItemViewHolder(
        private val viewBinding: BundleSelectedItemLayoutBinding,
        private val context: Context
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * Each visual property is set in both branches of its condition, so state from a row's
         * earlier item never carries over after recycling.
         */
        fun bind(section: BundleSelectedItem, bundleAction: (BundleDetailScreenActions) -> Unit) {
            // Tapping the item name sends BundleItemSelected, which is a different action from the
            // BundleCustomizeItemSelected sent by the customize CTA.
            viewBinding.bundleSelectedItemDescription.let {
                it.text = section.name
                it.setOnClickListener {
                    bundleAction.invoke(BundleItemSelected(section.overlayWrapper))
                }
            }

            // A null price hides and clears the price view, so a recycled row never shows the
            // price of an earlier item.
            section.price?.let {
                viewBinding.bundleSelectableItemPrice.apply {
                    visibility = View.VISIBLE
                    text = it
                }
            } ?: viewBinding.bundleSelectableItemPrice.apply {
                visibility = View.GONE
                text = null
            }

            // The customize CTA and the divider line are always shown or hidden together.
            if (section.showCustomizeCTA) {
                viewBinding.bundleSelectableItemCustomizeCta.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        bundleAction.invoke(BundleCustomizeItemSelected(
                            section.overlayWrapper
                        ))
                    }

                }
                viewBinding.bundleSelectableItemLine.visibility = View.VISIBLE
            } else {
                viewBinding.bundleSelectableItemCustomizeCta.visibility = View.GONE
                viewBinding.bundleSelectableItemLine.visibility = View.GONE
            }


            val customizationList = section.customizationList
            val customizeChoiceContainer = viewBinding.bundleSelectableItemCustomizationsLayout
            // When the list is null or empty the container is only hidden; its old child rows stay
            // until a later bind with a non-empty list clears them.
            if (customizationList.isNullOrEmpty()) {
                customizeChoiceContainer.visibility = View.GONE
            } else {
                customizeChoiceContainer.apply {
                    visibility = View.VISIBLE
                    // Clearing first means rebinding a recycled row with two choices gives exactly
                    // two child rows, not those two appended to the earlier ones.
                    removeAllViews()

                    for (choiceItem in customizationList) {
                        // Inflating with a null root means the row's XML layout params are not
                        // applied; addView then gives the child the container's default params.
                        val view = LayoutInflater.from(context)
                            .inflate(R.layout.order_history_detail_customization_item, null)

                        view.findViewById<TextView>(R.id.order_detail_customization_item_name).text =
                            choiceItem.name

                        view.findViewById<TextView>(R.id.order_detail_customization_item_price).text =
                            choiceItem.price

                        // Adding at the current childCount appends each row, so the child order
                        // matches customizationList: choices A, B, C end up at indices 0, 1, 2.
                        addView(view, childCount)
                    }
                }

            }


            // The error flag controls the error text and the card's background together, swapping
            // between the error-stroke drawable and the plain one.
            if (section.error) {
                viewBinding.bundleSelectedItemError.visibility = View.VISIBLE
                viewBinding.bundleSelectedItemLayout.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_rounded_white_rect_error_stroke
                )
            } else {
                viewBinding.bundleSelectedItemError.visibility = View.GONE
                viewBinding.bundleSelectedItemLayout.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_rounded_white_rect
                )
            }


        }
    }


    class NutritionInformationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val linkTV = itemView.findViewById<TextView>(R.id.nutrition_facts_link)

        fun bind(section: BundleNutritionLinkSection, bundleAction: (BundleDetailScreenActions) -> Unit) {
            // The link is captured at bind time, so a click sends the link of the section bound
            // last.
            val link = section.link
            linkTV.setOnClickListener {
                bundleAction.invoke(OpenNutritionLink(link))
            }
        }
    }


    class CounterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCount = itemView.findViewById<TextView>(R.id.create_order_list_item_option_count_tv)
        private val plusButton = itemView.findViewById<View>(R.id.create_order_list_item_option_plus_tv)
        private val minusButton = itemView.findViewById<View>(R.id.create_order_list_item_option_minus_tv)


        /**
         * The plus button is disabled at or above max, and the minus button at or below min. For
         * example, with min 1, max 3 and count 3, plus is dimmed and disabled while minus stays
         * enabled. Alpha 76 of 255 is about 30% opacity; 255 restores full opacity.
         */
        fun bind(section: BundleCounterSection, bundleAction: (BundleDetailScreenActions) -> Unit) {
            tvCount.text = section.count.toString()
            if (section.count >= section.max){
                plusButton.background.alpha = 76
                plusButton.isEnabled = false
            }else{
                plusButton.background.alpha = 255
                plusButton.isEnabled = true
            }
            // The listener is set even when the button is disabled, but a disabled view does not
            // fire click events. The action carries no count, so the receiver must keep the
            // current value and limits itself.
            plusButton.setOnClickListener {
                bundleAction.invoke(BundlePlusButtonPressed)
            }

            if (section.count <= section.min){
                minusButton.background.alpha = 76
                minusButton.isEnabled = false
            }else{
                minusButton.background.alpha = 255
                minusButton.isEnabled = true
            }
            minusButton.setOnClickListener {
                bundleAction.invoke(BundleMinusButtonPressed)
            }
        }
    }
    /**
     * Reuses the customize-item description layout but always hides its footer view, so only the
     * title, description and price show.
     */
    class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleTex = itemView.findViewById<TextView>(R.id.customize_item_description_title_tv)
        private val descriptionTex = itemView.findViewById<TextView>(R.id.customize_item_description_description_tv)
        private val priceTex = itemView.findViewById<TextView>(R.id.customize_item_description_price_tv)
        private val footerView = itemView.findViewById<CreateOrderCustomizeConstraintLayout>(R.id.create_order_list_item_customize_root_cl)


        fun bind(section: BundleDescriptionSection) {
            titleTex.text = section.title
            descriptionTex.text = section.description
            priceTex.text = section.price
            footerView.visibility = View.GONE
        }
    }





    /**
     * Holds the plain TextView that onCreateViewHolder makes for a view type it does not
     * recognize; it has no bind method.
     */
    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
