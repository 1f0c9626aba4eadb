/*
 * Hosts the order history list and keeps it in sync with the activity's order history ViewModel.
 * When attached to a window it gets the ViewModel from the hosting FragmentActivity, builds the
 * adapter and list, shows the loading view and starts observing the top orders. The first
 * non-empty list hides the loader, reveals the list and hands the data to the adapter. Detaching
 * removes the observer.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import te2.io.commerce.R

class OrderHistoryPluginView : ConstraintLayout {
    /**
     * Both lateinit fields are set only in onAttachedToWindow, and onDetachedFromWindow reads the
     * ViewModel, so attaching must come first.
     */
    private lateinit var adapter: OrderHistoryPluginAdapter
    private lateinit var orderHistoryPluginViewModel: OrderHistoryPluginViewModel

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (context != null) {
            // The ViewModel is scoped to the activity, so this view shares one instance with
            // anything else in that activity observing its click events. The cast fails if the
            // context is not a FragmentActivity.
            orderHistoryPluginViewModel = ViewModelProviders.of(context as FragmentActivity).get(OrderHistoryPluginViewModel::class.java)
            initView()
            // observeForever ignores lifecycles. Removing the observer first keeps exactly one
            // registration across repeated attaches, and removal on detach is what stops updates.
            orderHistoryPluginViewModel.topTwoOrderHistoryLiveData.removeObserver(topTwoOrderHistoryObserver)
            orderHistoryPluginViewModel.topTwoOrderHistoryLiveData.observeForever(topTwoOrderHistoryObserver)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        orderHistoryPluginViewModel.topTwoOrderHistoryLiveData.removeObserver(topTwoOrderHistoryObserver)
    }

    /**
     * A null or empty list leaves the loader showing and the adapter untouched.
     */
    private val topTwoOrderHistoryObserver = Observer<List<OrderHistory>?> { orderHistoryList ->
        if (!orderHistoryList.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.loading_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.order_history_recycler_view).visibility = View.VISIBLE
            adapter.setData(orderHistoryList, orderHistoryPluginViewModel.isThemePark)
        }
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Clicks are forwarded to the ViewModel, which turns them into events.
        adapter = OrderHistoryPluginAdapter(
                context,
                { orderHistory -> orderHistoryPluginViewModel.orderHistoryClicked(orderHistory) },
                { orderHistoryPluginViewModel.seeAllOrderHistoryClicked() })

        rootView.findViewById<RecyclerView>(R.id.order_history_recycler_view).apply {
            this.layoutManager = layoutManager
            this.adapter = this@OrderHistoryPluginView.adapter
            // The list stays hidden until the observer receives non-empty data.
            visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.loading_view).visibility = View.VISIBLE
    }
}
