/*
 * Lists the user's past orders under sticky section headers. onViewCreated builds the
 * OrderHistoryAdapter, attaches it to the recycler view and shows a loading view in its place.
 * onActivityCreated then sends an analytics event and starts observing orderHistoryLiveData on the
 * activity-scoped OrderHistoryViewModel. The first non-empty list swaps the loading view for the
 * recycler view and hands the orders to the adapter. A tap on an order goes back to the view model
 * through orderHistoryClicked.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBOrderHistory

class OrderHistoryFragment : Fragment() {

    /**
     * Null or empty lists are ignored, so the loading view stays up until at least one order
     * arrives. requireView finds a view here because updates only arrive while viewLifecycleOwner
     * is active.
     */
    private val orderHistoryObserver = Observer<List<OrderHistory>?> {
        if (it != null && it.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.loading_view).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.order_history_spoke_recycler_view).visibility = View.VISIBLE
            // isThemePark is read each time data is delivered, not when the adapter is built.
            adapter?.setData(it, orderHistoryViewModel.isThemePark)
        }
    }

    private var adapter: OrderHistoryAdapter? = null
    private lateinit var orderHistoryViewModel: OrderHistoryViewModel
    
    /** Called to have the fragment instantiate its user interface view. */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_history_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(requireActivity(), FBOrderHistory)

        // Same activity scope as the detail screen, so the click passed to orderHistoryClicked and
        // the detail fragment work on one shared instance.
        orderHistoryViewModel = ViewModelProviders.of(requireActivity()).get(OrderHistoryViewModel::class.java)

        // observe the order history live data
        orderHistoryViewModel.orderHistoryLiveData.removeObserver(orderHistoryObserver)
        // Removing before observing keeps a single registration when the view is recreated, since
        // LiveData refuses the same observer under a new lifecycle owner.
        orderHistoryViewModel.orderHistoryLiveData.observe(viewLifecycleOwner, orderHistoryObserver)
    }

    /** Called immediately after [onCreateView] */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click callback reads orderHistoryViewModel only when a tap happens. The list stays
        // hidden until data has been observed, and by then onActivityCreated has initialised it.
        adapter = OrderHistoryAdapter(view.context) { orderHistory ->
            orderHistoryViewModel.orderHistoryClicked(orderHistory)
        }

        // set the adapter
        requireView().findViewById<RecyclerView>(R.id.order_history_spoke_recycler_view)?.addItemDecoration(StickyHeaderDecoration(adapter as StickyHeaderAdapter<RecyclerView.ViewHolder>), 0)
        // The cast on the line above requires OrderHistoryAdapter to implement
        // StickyHeaderAdapter; otherwise adding the decoration throws ClassCastException.
        requireView().findViewById<RecyclerView>(R.id.order_history_spoke_recycler_view)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.order_history_spoke_recycler_view)?.layoutManager = LinearLayoutManager(view.context)

        // hide the recycler view and show the loading view
        // while the data is being loaded
        requireView().findViewById<FrameLayout>(R.id.loading_view).visibility = View.VISIBLE
        // GONE keeps the empty list out of layout; the observer reverses both visibilities once
        // orders arrive.
        requireView().findViewById<RecyclerView>(R.id.order_history_spoke_recycler_view).visibility = View.GONE
        
    }

    /** Custom logic for when the app gets back control when the user hits the back button. */
    fun handleBackPressed(context: Context): Boolean {
        // Returns false regardless of the context passed.
        return false
    }

    companion object {
        const val TAG = "OrderHistoryFragment"
        /**
         * Takes no arguments, so unlike the detail screen there is nothing to read back in
         * onCreate.
         */
        fun newInstance(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }
}
