/*
 * Shows the order history with sticky headers, but takes the rows from an
 * OrderHistoryPluginAdapter that it holds and feeds the same list. Each order's status gives it a
 * header id: completed orders share one id, and pending and checked-in orders share the other.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import te2.io.commerce.R

/**
 * Every order of the guest's history, the active ones (pending or checked in) under one header
 * and the completed ones under another. Rows look like the plugin card's.
 */
class OrderHistoryAdapter(
    private val context: Context,
    private val onOrderClicked: (OrderHistory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private var orders: List<OrderHistory> = emptyList()
    /**
     * Used here only to create and bind row views, and it gets the same click callback, so a tap
     * on a row reaches onOrderClicked.
     */
    private val rows = OrderHistoryPluginAdapter(context, onOrderClicked) {}

    /**
     * Both lists must be set together, since rows binds by position into its own copy. The whole
     * list is then redrawn.
     */
    fun setData(orders: List<OrderHistory>, isThemePark: Boolean) {
        this.orders = orders
        rows.setData(orders, isThemePark)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = orders.size

    /**
     * Every row is an order, so viewType is ignored and the card adapter's order view type is
     * always asked for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        rows.onCreateViewHolder(parent, OrderHistoryPluginAdapter.VIEW_TYPE_ORDER)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The card's adapter binds an order row at any position of the same list
        rows.onBindViewHolder(holder, position)
    }

    /**
     * Rows with equal ids share one header, so active orders show together only if the list keeps
     * them next to each other. A PENDING order gives 0 and a COMPLETED one gives 1.
     */
    override fun getHeaderId(position: Int): Long =
        if (orders[position].status == OrderHistory.OrderStatus.COMPLETED) HEADER_COMPLETED else HEADER_ACTIVE

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.store_list_view_header, parent, false))

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as HeaderViewHolder).title.setText(
            if (getHeaderId(position) == HEADER_ACTIVE) R.string.order_history_header_active else R.string.order_history_header_completed)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.store_list_header_title)
    }

    companion object {
        private const val HEADER_ACTIVE = 0L
        private const val HEADER_COMPLETED = 1L
    }
}
