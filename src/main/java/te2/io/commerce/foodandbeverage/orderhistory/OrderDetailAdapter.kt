/*
 * Shows an order's detail screen in a RecyclerView built from a flat list of OrderHistoryListItem
 * rows, picking a view holder for each row by its runtime subtype: titles, descriptions, order
 * info, line items, a discount entry row and a totals summary. setData replaces the rows and
 * display flags, and setDiscountsData then merges a discount result into the summary row by
 * swapping in a copied summary item and refreshing only that position. Both paths share
 * orderHistoryItemsList and the discount fields, and setData clears the discount strings, so a
 * discount result has to be applied again after each new list. Line item rows sit in a swipe
 * layout that exposes edit and remove actions when the order is modifiable, and every click is
 * passed back through the constructor callbacks.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvodex.te2.core.util.SwipeRevealLayout
import java.util.Currency
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.OrderSuccessStatus
import te2.io.commerce.foodandbeverage.rest.ApiDiscountResponse

/**
 * The click callbacks are attached to views during binding; requiresLineItemSelection is not
 * called in this class but is passed to OrderDetailSummaryViewHolder.bind on every summary bind.
 */
class OrderDetailAdapter(
        private val context: Context,
        private val onOrderDiscountClicked: () -> Unit,
        private val removeDiscount: (OrderDiscountsItem) -> Unit,
        private val onOrderEditItemClicked: (OrderHistoryItem) -> Unit,
        private val onOrderRemoveItemClicked: (OrderHistoryItem) -> Unit,
        private val requiresLineItemSelection: (lineItemId: String) -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The suppression covers the declaration being separate from its assignment in the init block.
     */
    @Suppress("JoinDeclarationAndAssignment")
    private val layoutInflater: LayoutInflater
    /**
     * Built once from the adapter's context and reused by loadImage for every line item image.
     */
    private val glideRequests: RequestManager

    /**
     * Rows currently shown, and positions always index this list. setData and clearData replace
     * it, and applyOrderDiscounts swaps it for a copy that holds a new summary item.
     */
    private var orderHistoryItemsList: List<OrderHistoryListItem> = listOf()

    private var isThemePark: Boolean = false
    /**
     * Passed to the line item and summary holders on every bind: it unlocks swiping and the edit
     * and remove listeners, and it hides the summary's charge text.
     */
    private var isItemModifiable: Boolean = false
    /**
     * Reset to null at the start of every setDiscountsData call and filled only from a successful
     * status; copied into the summary item as its discounts.
     */
    private var discountsApplied: List<ApiDiscountResponse>? = null
    /**
     * Display strings from a successful discount result. All three must be non-empty for
     * applyOrderDiscounts to rebuild the summary row, and setData empties them.
     */
    private var discountsSubtotal: String = ""
    private var discountsTaxes: String = ""
    private var discountsOrderTotal: String = ""

    /**
     * Toggle the sales tax and subtotal groups in the summary row, and together they decide
     * whether the order total separator shows.
     */
    private var isFoodAndBeverageShowSalesTax = false
    private var isFoodAndBeverageShowSubtotal = false

    /**
     * Done in init rather than at declaration, so both fields are ready before any view holder is
     * created.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        glideRequests = Glide.with(context)
    }

    companion object {
        const val VIEW_TYPE_SECTION_TITLE = 0
        const val VIEW_TYPE_SECTION_DESCRIPTION = 1
        const val VIEW_TYPE_ORDER_INFO = 2
        const val VIEW_TYPE_ORDER_ITEM = 3
        const val VIEW_TYPE_ORDER_SUMMARY = 4
        const val VIEW_TYPE_ORDER_DISCOUNTS = 5
        private const val VIEW_TYPE_DEFAULT = 6

        /**
         * Maps a row to its view type by its runtime class. Anything unmatched gets
         * VIEW_TYPE_DEFAULT, which onCreateViewHolder renders as a bare TextView. A position
         * outside the list throws, just as the list index would.
         */
        fun List<OrderHistoryListItem>.getItemType(position: Int) = when (this[position]) {
            is OrderHistoryTitleItem -> VIEW_TYPE_SECTION_TITLE
            is OrderDescriptionItem -> VIEW_TYPE_SECTION_DESCRIPTION
            is OrderHistoryInfoItem -> VIEW_TYPE_ORDER_INFO
            is OrderHistoryItem -> VIEW_TYPE_ORDER_ITEM
            is OrderHistorySummaryItem -> VIEW_TYPE_ORDER_SUMMARY
            is OrderDiscountsItem -> VIEW_TYPE_ORDER_DISCOUNTS
            else -> VIEW_TYPE_DEFAULT
        }

    }

    /**
     * Replaces the whole dataset and the display flags, then refreshes every row.
     */
    fun setData(
        itemList: List<OrderHistoryListItem>,
        isThemePark: Boolean,
        isItemModifiable: Boolean,
        isFoodAndBeverageShowSalesTax: Boolean,
        isFoodAndBeverageShowSubtotal: Boolean
    ) {
        this.orderHistoryItemsList = itemList
        this.isThemePark = isThemePark
        this.isItemModifiable = isItemModifiable
        // Because these strings are emptied before applyOrderDiscounts runs, that call finds no
        // complete discount data, leaves itemList as given and returns -1. A discounted summary
        // appears only after a later setDiscountsData supplies fresh values.
        discountsSubtotal = ""
        discountsTaxes = ""
        discountsOrderTotal = ""
        this.isFoodAndBeverageShowSalesTax = isFoodAndBeverageShowSalesTax
        this.isFoodAndBeverageShowSubtotal = isFoodAndBeverageShowSubtotal
        applyOrderDiscounts(itemList)
        // A full refresh is used because rows of any type and count may have changed.
        notifyDataSetChanged()
    }

    /**
     * Empties the rows but keeps the flags and discount fields. A setDiscountsData call after this
     * finds no summary row and notifies nothing.
     */
    fun clearData() {
        orderHistoryItemsList = listOf()
        notifyDataSetChanged()
    }

    /**
     * Merges a discount result into the current summary row and refreshes only that position.
     */
    fun setDiscountsData(orderDiscounts: OrderSuccessStatus) {
        discountsApplied = null
        // On an unsuccessful status only the applied list is cleared. The three strings keep what
        // they held, so the summary is rebuilt only if an earlier successful call since the last
        // setData filled them.
        if (orderDiscounts.isSuccessful) {
            discountsApplied = orderDiscounts.discountsApplied
            discountsSubtotal = orderDiscounts.orderSubtotalDisplay.orEmpty()
            discountsTaxes = orderDiscounts.taxesDisplay.orEmpty()
            discountsOrderTotal = orderDiscounts.displayOrderTotal.orEmpty()
        }
        val index = applyOrderDiscounts(orderHistoryItemsList)
        // -1 means there is no summary row or the display strings are incomplete, so no row is
        // refreshed.
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Each view type inflates its own layout with attachToRoot false, so RecyclerView does the
     * attaching. Rows of an unknown type get a plain TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_TYPE_SECTION_TITLE -> {
                    val sectionTitle = layoutInflater.inflate(
                            R.layout.order_history_detail_title_section_item,
                            parent,
                            false
                    )
                    SectionTitleViewHolder(sectionTitle)
                }
                VIEW_TYPE_SECTION_DESCRIPTION -> {
                    val sectionDescription =
                            layoutInflater.inflate(R.layout.order_cart_info_item, parent, false)
                    SectionDescriptionViewHolder(sectionDescription)
                }
                VIEW_TYPE_ORDER_INFO -> {
                    val orderDetailInfo = layoutInflater.inflate(
                            R.layout.order_history_detail_order_info_item,
                            parent,
                            false
                    )
                    OrderDetailInfoViewHolder(orderDetailInfo)
                }
                VIEW_TYPE_ORDER_ITEM -> {
                    val orderDetailItem =
                            layoutInflater.inflate(R.layout.order_history_detail_item, parent, false)
                    OrderDetailItemViewHolder(orderDetailItem)
                }
                VIEW_TYPE_ORDER_SUMMARY -> {
                    val orderDetailSIummary = layoutInflater.inflate(
                            R.layout.order_history_detail_summary_item,
                            parent,
                            false
                    )
                    OrderDetailSummaryViewHolder(orderDetailSIummary)
                }
                VIEW_TYPE_ORDER_DISCOUNTS -> {
                    val discountsItem =
                        layoutInflater.inflate(R.layout.order_cart_discounts_item, parent, false)
                    SectionDiscountsViewHolder(discountsItem)
                }
                else -> {
                    // onBindViewHolder has no branch for this holder, so rows of an unknown
                    // subtype render empty.
                    DefaultViewHolder(TextView(context))
                }
            }

    override fun getItemCount() = orderHistoryItemsList.size

    override fun getItemViewType(position: Int) = orderHistoryItemsList.getItemType(position)

    /**
     * Dispatches on the holder's class. Each cast relies on getItemViewType having picked the
     * holder that matches the row's subtype.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = orderHistoryItemsList[position]
        when {
            holder is OrderDetailItemViewHolder -> {
                // A recycled holder may still be swiped open from the row it showed before, so it
                // is closed before the new row is bound.
                if (holder.isViewRevealed()) {
                    holder.close()
                }
                val orderHistoryItem = item as OrderHistoryItem
                holder.bind(orderHistoryItem, isItemModifiable, layoutInflater)

                val itemCustomizationList = orderHistoryItem.itemCustomizationList
                // Null or empty customizations hide the group; otherwise the customization rows
                // are rebuilt from scratch.
                if (itemCustomizationList.isNullOrEmpty()) {
                    holder.customizationGroup.visibility = View.GONE
                } else {
                    holder.customizationGroup.visibility = View.VISIBLE
                    holder.addCustomizationLayout(itemCustomizationList, layoutInflater)
                }

                val summaryBundleItemsList = orderHistoryItem.itemBundleList
                // The bundle layout follows the same rule: it is hidden when the list is null or
                // empty, and rebuilt otherwise.
                if (summaryBundleItemsList.isNullOrEmpty()) {
                    holder.summaryBundleItemsLayout.visibility = View.GONE
                } else {
                    holder.summaryBundleItemsLayout.visibility = View.VISIBLE
                    holder.addSummaryBundleLayout(summaryBundleItemsList, layoutInflater)
                }

                // A null image URL is passed to Glide as an empty string.
                loadImage(holder.itemImage, orderHistoryItem.imageUrl ?: "")

                // Listeners are attached only for modifiable orders. Otherwise bind calls
                // dragLock(true) on the swipe layout that holds these buttons.
                if (isItemModifiable) {
                    holder.editButton.setOnClickListener {
                        onOrderEditItemClicked.invoke(orderHistoryItem)
                    }
                    holder.removeButton.setOnClickListener {
                        onOrderRemoveItemClicked.invoke(orderHistoryItem)
                    }
                }
            }
            holder is SectionTitleViewHolder -> {
                holder.bind(item)
            }
            holder is SectionDescriptionViewHolder -> {
                holder.bind(item)
            }
            holder is SectionDiscountsViewHolder -> {
                (item as OrderDiscountsItem)
                // A null or empty discountTitle means no discount applies, so the entry row is
                // shown and opens the discount flow through the callback. Otherwise the applied
                // title is shown with a remove action that passes this row's item back.
                when (item.discountTitle.isNullOrEmpty()) {
                    true -> {
                        holder.discountLayout.visibility = View.VISIBLE
                        holder.discountLayoutApplied.visibility = View.GONE
                        holder.discountLayout.setOnClickListener { onOrderDiscountClicked.invoke() }
                    }
                    false -> {
                        holder.discountLayout.visibility = View.GONE
                        holder.discountLayoutApplied.visibility = View.VISIBLE
                        holder.discountTitleApplied.text = item.discountTitle
                        holder.removeDiscount.setOnClickListener { removeDiscount.invoke(item) }
                    }
                }
            }
            holder is OrderDetailInfoViewHolder -> {
                holder.bind(item)
            }
            holder is OrderDetailSummaryViewHolder -> {
                // The summary groups follow the flags from setData, read at bind time.
                if (isFoodAndBeverageShowSalesTax) {
                    holder.salesTaxGroup.visibility = View.VISIBLE
                } else {
                    holder.salesTaxGroup.visibility = View.GONE
                }
                if (isFoodAndBeverageShowSubtotal) {
                    holder.subtotalGroup.visibility = View.VISIBLE
                } else {
                    holder.subtotalGroup.visibility = View.GONE
                }
                // The separator shows whenever at least one group does. For example, tax shown and
                // subtotal hidden still shows it; it hides only when both flags are false.
                if (isFoodAndBeverageShowSalesTax || isFoodAndBeverageShowSubtotal) {
                    holder.orderTotalSeparator.visibility = View.VISIBLE
                } else {
                    holder.orderTotalSeparator.visibility = View.GONE
                }
                holder.bind(item, layoutInflater, isItemModifiable, requiresLineItemSelection)
            }
        }
    }

    /**
     * Reads the corner radius in pixels from a dimension resource. It center-crops first and
     * rounds second, so the corners are cut from the cropped image. The placeholder drawable shows
     * until the load completes.
     */
    private fun loadImage(imageView: ImageView, imageUrl: String) {
        val imgRadius = imageView.context.resources.getDimensionPixelSize(R.dimen.rounded_corner_size)
        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(imgRadius))
        glideRequests.load(imageUrl)
                .placeholder(R.drawable.img_placeholder_poi_marker)
                .apply(options)
                .into(imageView)
    }

    /**
     * Finds the summary row and, if all three discount strings are set, replaces it with a copy
     * carrying the applied discounts and discount totals. It returns that row's index, or -1 when
     * nothing changed. Example: for [title, item, summary] with all strings set, the copy goes in
     * at index 2 and 2 is returned.
     */
    private fun applyOrderDiscounts(originalList: List<OrderHistoryListItem>): Int {
        var discountAppliedIndex = -1
        var newSummaryItem: OrderHistorySummaryItem? = null
        // With more than one summary row, each match overwrites the copy and the index, so the
        // last summary row is the one replaced.
        originalList.forEachIndexed { index, item ->
            if (item is OrderHistorySummaryItem) {
                // Any empty string leaves the row untouched and keeps the index at -1.
                if (discountsSubtotal.isNotEmpty()
                        && discountsTaxes.isNotEmpty()
                        && discountsOrderTotal.isNotEmpty()) {
                    newSummaryItem = item.copy(
                            discounts = discountsApplied,
                            subtotalDisplay = discountsSubtotal,
                            taxesDisplay = discountsTaxes,
                            orderTotalDisplay = discountsOrderTotal
                    )
                    discountAppliedIndex = index
                }
            }
        }
        // The parameter is a read-only List, so a new list is built with the copy at the same
        // index and assigned to the field. originalList itself is not changed.
        if (newSummaryItem != null) {
            val newList = mutableListOf<OrderHistoryListItem>()
            originalList.forEachIndexed { index, item ->
                when (discountAppliedIndex == index) {
                    false -> newList.add(item)
                    // newSummaryItem is a var captured by the lambda, so Kotlin does not
                    // smart-cast it. It is non-null here because this block runs only after the
                    // null check above.
                    true -> newList.add(newSummaryItem!!)
                }
            }
            this.orderHistoryItemsList = newList
        }
        return discountAppliedIndex
    }

    /**
     * The cast throws ClassCastException if the row is not an OrderHistoryTitleItem.
     */
    class SectionTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.order_history_items_title)

        fun bind(item: OrderHistoryListItem) {
            title.text = (item as OrderHistoryTitleItem).title
        }
    }

    /**
     * Holds two alternative layouts, one for adding a discount and one for an applied discount.
     * onBindViewHolder shows exactly one of them and wires its click.
     */
    class SectionDiscountsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val discountLayout: ConstraintLayout = itemView.findViewById(R.id.discount_layout)
        val discountLayoutApplied: ConstraintLayout = itemView.findViewById(R.id.discount_applied_layout)
        val discountTitleApplied: TextView = itemView.findViewById(R.id.food_and_bev_discounts_applied_description)
        val removeDiscount: TextView = itemView.findViewById(R.id.food_and_bev_discounts_remove)
    }

    /**
     * Binds the description text and throws if the row is not an OrderDescriptionItem.
     */
    class SectionDescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val description: TextView = itemView.findViewById(R.id.food_and_bev_delivery_description)
        fun bind(item: OrderHistoryListItem) {
            description.text = (item as OrderDescriptionItem).description
        }
    }

    /**
     * Shows the order's location and display order number from an OrderHistoryInfoItem.
     */
    class OrderDetailInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val location: TextView = itemView.findViewById(R.id.item_order_menu_tv)
        private val orderNumber: TextView = itemView.findViewById(R.id.item_order_number_or_price)
        fun bind(item: OrderHistoryListItem) {
            val orderInfoItem = item as OrderHistoryInfoItem
            location.text = orderInfoItem.location
            orderNumber.text = orderInfoItem.displayOrderNumber
        }

    }

    /**
     * A line item row inside a SwipeRevealLayout, with the main content in mainSwipeLayout and the
     * edit and remove actions in editRemoveFrameLayout. Customization, bundle and discount child
     * views are cleared and re-inflated on each bind.
     */
    class OrderDetailItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemLayout: SwipeRevealLayout = itemView.findViewById(R.id.order_item_detail_layout)
        private val itemName: TextView = itemView.findViewById(R.id.order_history_item_name)
        private val itemPrice: TextView = itemView.findViewById(R.id.order_history_item_price)
        private val itemSizeQuantity: TextView = itemView.findViewById(R.id.order_history_item_size)
        private val customizationLayout: LinearLayout = itemView.findViewById(R.id.order_history_detail_customizations_layout)
        val summaryBundleItemsLayout: LinearLayout = itemView.findViewById(R.id.order_history_summary_bundle_items_layout)
        /**
         * Both frames are read when the action frame's height is matched to the main content's
         * height.
         */
        internal val mainSwipeLayout: FrameLayout = itemView.findViewById(R.id.main_frame_layout)
        internal val editRemoveFrameLayout: FrameLayout = itemView.findViewById(R.id.edit_remove_frame_layout)
        private val textViewEach: TextView = itemView.findViewById(R.id.textViewEach)
        val itemImage: ImageView = itemView.findViewById(R.id.order_detail_item_iv)
        val customizationGroup: Group = itemView.findViewById(R.id.customization_group)
        val editButton: TextView = itemView.findViewById(R.id.order_item_edit_tv)
        val removeButton: TextView = itemView.findViewById(R.id.order_item_remove_tv)
        private val discountsLayout: LinearLayout = itemView.findViewById(R.id.order_history_line_item_discount_applied_layout)

        /**
         * Lets onBindViewHolder detect a row left open from earlier use.
         */
        fun isViewRevealed() = itemLayout.isOpen

        fun close() {
            itemLayout.close(false)
        }

        /**
         * Fills name, price and the quantity or modifier text. It sets the swipe lock from
         * isItemModifiable and styles the price by whether a line item discount exists.
         */
        fun bind(item: OrderHistoryItem, isItemModifiable: Boolean, layoutInflater: LayoutInflater) {
            itemName.text = item.itemName
            // Currency.getInstance throws on input it cannot map to a currency, and its currency
            // code is what formatCurrency receives.
            val currency = Currency.getInstance(item.currency).currencyCode
            itemPrice.text = CommerceRepository.formatCurrency(item.itemPriceAmount, currency)
            val quantity = item.itemQuantity

            // textViewEach shows only when the quantity exceeds one: a quantity of 2 shows it,
            // while 1 or 0 hides it.
            if(quantity > 1){
                textViewEach.visibility = View.VISIBLE
            } else {
                textViewEach.visibility = View.GONE
            }
            // A non-empty required modifier replaces the formatted quantity string in this view.
            if (item.itemRequiredModifier.isEmpty()) {
                itemSizeQuantity.text = itemSizeQuantity.context.getString(R.string.order_history_item_quantity,
                    quantity
                )
            } else {
                itemSizeQuantity.text = item.itemRequiredModifier
            }

            if (isItemModifiable) {
                // Unlocks dragging so the row can be swiped to reveal its actions.
                itemLayout.dragLock(false)
                // Sizes the edit/remove actions to the swipeable content once the row is laid out
                val matchActionsHeight = Runnable {
                    editRemoveFrameLayout.layoutParams.height = mainSwipeLayout.height
                    editRemoveFrameLayout.requestLayout()
                }
                // If the row is laid out with no layout pending, mainSwipeLayout already has its
                // real height, so the resize is just posted. Otherwise it waits for the next
                // layout, and the listener removes itself so it fires once and does not pile up
                // across rebinds. Posting defers the resize until the current layout pass has
                // finished.
                if (ViewCompat.isLaidOut(itemView) && !itemView.isLayoutRequested) {
                    itemView.post(matchActionsHeight)
                } else {
                    itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                        ) {
                            v.removeOnLayoutChangeListener(this)
                            v.post(matchActionsHeight)
                        }
                    })
                }
            } else {
                itemLayout.dragLock(true)
            }

            // The price takes the theme's textPrimary color without a discount and colorDiscount
            // with one. Each resolved attribute's data is used directly as a color.
            if (item.lineItemDiscount == null) {
                discountsLayout.visibility = View.GONE
                val typedValue = TypedValue()
                discountsLayout.context.theme.resolveAttribute(R.attr.textPrimary, typedValue, true)
                itemPrice.setTextColor(typedValue.data)
            } else {
                val typedValue = TypedValue()
                discountsLayout.context.theme.resolveAttribute(R.attr.colorDiscount, typedValue, true)
                itemPrice.setTextColor(typedValue.data)
                // Clearing first stops discount labels from piling up when the holder is rebound.
                discountsLayout.removeAllViews()
                discountsLayout.visibility = View.VISIBLE
                // With a null root, layout attributes on the inflated root element are dropped,
                // and addView gives the view default parameters.
                val view = layoutInflater.inflate(
                        R.layout.order_history_discount_detail_item,
                        null
                )
                val label = view.findViewById<TextView>(R.id.discount_line_item_applied_label)
                label.text = view.context.getString(R.string.discount_dining_plan_applied)
                discountsLayout.addView(view, discountsLayout.childCount)
            }
        }

        /**
         * Rebuilds one name and price row per customization, in list order, after removing the
         * views from the previous bind.
         */
        fun addCustomizationLayout(itemCustomizationList: List<OrderHistoryItemCustomization>, layoutInflater: LayoutInflater) {
            customizationLayout.removeAllViews()
            itemCustomizationList.forEach {
                val view = layoutInflater.inflate(R.layout.order_history_detail_customization_item, null)
                val name = view.findViewById<TextView>(R.id.order_detail_customization_item_name)
                name.text = it.customizationItemName
                val price = view.findViewById<TextView>(R.id.order_detail_customization_item_price)
                price.text = it.customizationItemPrice
                customizationLayout.addView(view, customizationLayout.childCount)
            }
        }

        /**
         * Rebuilds the bundle section from scratch. The first when picks a layout per entry and
         * the second fills its texts. Neither has an else branch, so the compiler requires these
         * three subtypes to cover every SummaryBundledItems value.
         */
        fun addSummaryBundleLayout(summaryBundleItems: List<SummaryBundledItems>, layoutInflater: LayoutInflater) {
            summaryBundleItemsLayout.removeAllViews()
            summaryBundleItems.forEach {
                val view =
                    when (it) {
                        is ItemTitle -> {
                            layoutInflater.inflate(R.layout.order_history_detail_bundle_item, null)
                        }
                        is GroupTitle -> {
                            layoutInflater.inflate(R.layout.order_history_detail_bundle_title, null)
                        }
                        is ModifierOfItem -> {
                            layoutInflater.inflate(R.layout.order_history_detail_customization_item, null)
                        }
                    }

                // A GroupTitle sets only the name view, so its title layout needs that id but no
                // price view.
                val itemOrTitle = when (it) {
                    is ItemTitle -> {
                        view.findViewById<TextView>(R.id.order_detail_customization_item_name).apply {
                            text = it.name
                        }

                        view.findViewById<TextView>(R.id.order_detail_customization_item_price).apply {
                            text = it.price
                        }

                        view
                    }
                    is GroupTitle -> {
                        view.findViewById<TextView>(R.id.order_detail_customization_item_name).apply {
                            text = it.title
                        }

                        view
                    }
                    is ModifierOfItem -> {
                        view.findViewById<TextView>(R.id.order_detail_customization_item_name).apply {
                            text = it.name
                        }

                        view.findViewById<TextView>(R.id.order_detail_customization_item_price).apply {
                            text = it.price
                        }

                        view
                    }
                }

                // Entries are appended in list order, so titles and their items appear exactly as
                // the list orders them.
                summaryBundleItemsLayout.addView(itemOrTitle, summaryBundleItemsLayout.childCount)
            }
        }
    }

    /**
     * The totals row. Its tax and subtotal groups and separator are public because the adapter
     * toggles them before each bind.
     */
    class OrderDetailSummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val subtotal: TextView = itemView.findViewById(R.id.order_history_summary_subtotal_price)
        private val taxes: TextView = itemView.findViewById(R.id.order_history_summary_sales_tax_price)
        private val total: TextView = itemView.findViewById(R.id.order_history_summary_order_total_price)
        private val charge: TextView = itemView.findViewById(R.id.order_history_charge_tv)
        private val discountsLayout: LinearLayout = itemView.findViewById(R.id.order_history_discount_applied_layout)
        val salesTaxGroup: Group = itemView.findViewById(R.id.sales_taxes_group)
        val subtotalGroup: Group = itemView.findViewById(R.id.subtotal_group)
        val orderTotalSeparator: View = itemView.findViewById(R.id.food_and_bev_order_total_separator)

        /**
         * Formats subtotal, taxes and total with the item's currency code and shows the charged
         * text. It lists order-level discounts and shows the charge text only for orders that are
         * not modifiable.
         */
        fun bind(item: OrderHistoryListItem, layoutInflater: LayoutInflater, isItemModifiable: Boolean, requiresLineItemSelection: (String) -> Boolean) {
            val orderSummaryItem = item as OrderHistorySummaryItem
            val currency = Currency.getInstance(orderSummaryItem.currency).currencyCode
            subtotal.text = CommerceRepository.formatCurrency(orderSummaryItem.subtotalAmount, currency)
            taxes.text = CommerceRepository.formatCurrency(orderSummaryItem.taxesAmount, currency)
            total.text = CommerceRepository.formatCurrency(orderSummaryItem.totalAmount, currency)
            charge.text = orderSummaryItem.chargedString

            val discounts = orderSummaryItem.discounts
            // A null or empty list hides the section. Otherwise the old discount views are removed
            // before new ones are added.
            if (discounts.isNullOrEmpty()) {
                discountsLayout.visibility = View.GONE
            } else {
                discountsLayout.removeAllViews()
                discountsLayout.visibility = View.VISIBLE

                // Only order-level discounts are listed here; line item discounts show on their items
                discounts.forEach { apiDiscountResponse ->
                    if (apiDiscountResponse.lineItems.isNullOrEmpty()) {
                        val view = layoutInflater.inflate(
                                R.layout.food_and_bev_billing_discount_item,
                                null
                        )
                        val label = view.findViewById<TextView>(R.id.discount_applied_label)
                        label.text = apiDiscountResponse.displayName
                        val value = view.findViewById<TextView>(R.id.discount_applied_value)
                        // The displayed amount gets a leading minus sign; for example, a
                        // displayAmount of "$2.00" is shown as "-$2.00".
                        value.text = "-${apiDiscountResponse.displayAmount}"
                        discountsLayout.addView(view, discountsLayout.childCount)
                    }
                }
            }

            // The charge text is hidden when isItemModifiable is true and shown otherwise.
            when (isItemModifiable) {
                true -> charge.visibility = View.GONE
                false -> charge.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wraps the bare TextView created for rows of an unknown type.
     */
    class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
