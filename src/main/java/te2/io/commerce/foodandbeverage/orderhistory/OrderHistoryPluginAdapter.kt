/*
 * Shows a short order history summary in a RecyclerView: up to two order rows, followed by a "see
 * all" row only when more than two orders exist. setData replaces the list and redraws every row.
 * getItemCount caps the rows at three, and getItemType maps positions 0 and 1 to order rows and
 * any later position to the see-all row. Completed orders show a food order label, a formatted
 * price and a short date with the image hidden. Other orders show a pending or checked-in label
 * and the order number with the image shown. Each click reports the bound order back through a
 * callback.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Currency
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R

/**
 * The two callbacks are the only way clicks leave the adapter: one gets the clicked order, the
 * other fires for the see-all row.
 */
class OrderHistoryPluginAdapter(private val context: Context,
                                private val onOrderClicked: (OrderHistory) -> Unit,
                                private val seeAllOrdersClicked: () -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Can hold more than two entries, but only indices 0 and 1 are ever bound, because position 2
     * is always the see-all row.
     */
    private var orderHistoryList: List<OrderHistory> = listOf()
    private var isThemePark = false

    companion object {
        private const val VIEW_TYPE_SEE_ALL = 1
        const val VIEW_TYPE_ORDER = 0

        // The first two rows are orders, the third row is "see all"
        fun getItemType(position: Int): Int = when {
            // Position 0 or 1 gives an order row, and position 2 gives the see-all row.
            position <= 1 -> VIEW_TYPE_ORDER
            else -> VIEW_TYPE_SEE_ALL
        }
    }

    /**
     * Swaps the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * rather than diffed.
     */
    fun setData(orderHistoryList: List<OrderHistory>, isThemePark:Boolean) {
        this.orderHistoryList = orderHistoryList
        this.isThemePark = isThemePark
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            // Any view type other than the order type gets the see-all layout.
            VIEW_TYPE_ORDER -> OrderHistoryViewHolder(inflater.inflate(R.layout.order_history_item, parent, false))
            else -> SeeAllViewHolder(inflater.inflate(R.layout.order_history_see_all, parent, false))
        }
    }

    /**
     * With five orders there are three rows (two orders plus see all), with two orders there are
     * two rows and no see-all row, and with none the list is empty.
     */
    override fun getItemCount(): Int =
            if (orderHistoryList.size > 2) { 3 } else { orderHistoryList.size }

    override fun getItemViewType(position: Int): Int = getItemType(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderHistoryViewHolder -> {
                // Position here is only 0 or 1, which stays in bounds because two or fewer rows
                // exist when the list has two or fewer entries.
                val orderHistory = orderHistoryList[position]
                val orderStatus: String
                val orderTextOrDate: String
                val orderNumberOrPrice: String
                // Both branches reset colors, alpha and image visibility, so a recycled row never
                // keeps the look of the order it showed before.
                if(orderHistory.status == OrderHistory.OrderStatus.COMPLETED) {
                    holder.setItemColorsOrderCompleted()
                    // populate the status to be displayed
                    orderStatus = context.getString(R.string.order_history_food_order)
                    // populate the price to be displayed
                    val currency = Currency.getInstance(orderHistory.currency)
                    // Currency.getInstance accepts only ISO 4217 codes and throws
                    // IllegalArgumentException for others; the validated code and the amount are
                    // then passed to the repository's formatter.
                    orderNumberOrPrice = CommerceRepository.formatCurrency(orderHistory.priceAmount, currency.currencyCode)
                    // populate the date to be displayed
                    orderTextOrDate = SimpleDateFormat("MMM dd").format(orderHistory.date)?: ""
                    holder.orderImage.visibility = View.GONE
                } else { // Pending orders
                    holder.setItemColorsOrderPending()
                    // populate the status to be displayed
                    orderStatus = if(orderHistory.status == OrderHistory.OrderStatus.PENDING) {
                        context.getString(R.string.order_history_item_order_pending)
                    } else { // Checked in order
                        context.getString(R.string.order_history_item_order_checked_in)
                    }
                    // populate the order number to be displayed
                    orderTextOrDate = context.getString(R.string.food_and_bev_order_complete_order_number_label)
                    // A null order number is shown as blank text.
                    orderNumberOrPrice = orderHistory.orderNumber ?: ""
                    holder.orderImage.visibility = View.VISIBLE
                }
                holder.bind(orderStatus, orderHistory.menuLocation, orderTextOrDate, orderNumberOrPrice)
                holder.orderImage.setBackgroundResource(R.drawable.ic_fastfood_48)
                // The listener is set again on every bind, so a recycled row reports the order it
                // shows now, not one it showed earlier.
                holder.itemLayout.setOnClickListener { onOrderClicked.invoke(orderHistory) }
            }
            is SeeAllViewHolder -> {
                // Set on every bind of the see-all row; it carries no order data.
                holder.itemLayout.setOnClickListener {
                    seeAllOrdersClicked.invoke()
                }
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text and
     * colors.
     */
    class OrderHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val orderStatus = itemView.findViewById<TextView>(R.id.item_order_status_tv)
        private val orderLocation = itemView.findViewById<TextView>(R.id.item_order_menu_tv)
        private val orderTextOrDate = itemView.findViewById<TextView>(R.id.item_order_text_or_date)
        private val orderNumberOrPrice = itemView.findViewById<TextView>(R.id.item_order_number_or_price)
        /**
         * Public because the adapter sets the image's visibility and background directly.
         */
        val orderImage = itemView.findViewById<ImageView>(R.id.order_history_iv)
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.order_history_item)

        fun bind(orderStatus: String, orderLocation: String, orderTextOrDate: String, orderNumberOrPrice: String) {
            this.orderStatus.text = orderStatus
            this.orderLocation.text = orderLocation
            this.orderTextOrDate.text = orderTextOrDate
            this.orderNumberOrPrice.text = orderNumberOrPrice
        }

        /**
         * Resolves textSecondary and colorPrimary from the row's theme, with references followed,
         * and uses TypedValue.data as the color. Text is fully opaque and the image is tinted at
         * half alpha. If an attribute does not resolve, data keeps its default 0.
         */
        fun setItemColorsOrderPending() {
            val foregroundColor = TypedValue()
            val backgroundColor = TypedValue()
            itemView.context?.theme?.resolveAttribute(R.attr.textSecondary, foregroundColor, true)
            itemView.context?.theme?.resolveAttribute(R.attr.colorPrimary, backgroundColor, true)
            val fg = foregroundColor.data
            val bg = backgroundColor.data

            orderStatus.setTextColor(fg)
            orderStatus.alpha = 1.0f
            orderLocation.setTextColor(fg)
            orderTextOrDate.setTextColor(fg)
            orderTextOrDate.alpha = 1.0f
            orderNumberOrPrice.setTextColor(fg)
            itemLayout.setBackgroundColor(bg)
            orderImage.setColorFilter(fg)
            orderImage.alpha = 0.5f
        }

        /**
         * Uses textPrimary on backgroundCardColor and fades the status and date text to half alpha
         * and the image to a quarter, so completed rows look muted beside pending ones.
         */
        fun setItemColorsOrderCompleted() {
            val foregroundColor = TypedValue()
            val backgroundColor = TypedValue()
            itemView.context?.theme?.resolveAttribute(R.attr.textPrimary, foregroundColor, true)
            itemView.context?.theme?.resolveAttribute(R.attr.backgroundCardColor, backgroundColor, true)
            val fg = foregroundColor.data
            val bg = backgroundColor.data

            orderStatus.setTextColor(fg)
            orderStatus.alpha = 0.5f
            orderLocation.setTextColor(fg)
            orderTextOrDate.setTextColor(fg)
            orderTextOrDate.alpha = 0.5f
            orderNumberOrPrice.setTextColor(fg)
            itemLayout.setBackgroundColor(bg)
            orderImage.setColorFilter(fg)
            orderImage.alpha = 0.25f
        }
    }

    /**
     * Holds only the clickable layout; the see-all row has no per-item data.
     */
    class SeeAllViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.see_all_item_layout)
    }
}
