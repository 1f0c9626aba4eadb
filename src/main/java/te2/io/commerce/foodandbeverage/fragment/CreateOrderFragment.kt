/*
 * Shows the food-and-beverage order screen: a tabbed pager of menu categories, a cart item count
 * and a continue button that submits the order. State comes from a FoodAndBeverageViewModel scoped
 * to the activity, whose LiveData events drive the dialogs, a snackbar and a loading overlay.
 * onViewCreated builds the pager, tabs and button handler, then onActivityCreated, which runs
 * after it, fetches the view model and attaches observers to the view lifecycle. The loading
 * container is shown when an order is submitted and hidden again by the failure observers.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.renvodex.te2.core.livedata.EventObserver

import kotlin.jvm.JvmStatic

import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.adapter.MenuCategoriesPagerAdapter
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory
import te2.io.commerce.util.AddToCartNotificationSnackBar
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

class CreateOrderFragment : androidx.fragment.app.Fragment(R.layout.fragment_create_order) {

    companion object {
        @JvmStatic
        fun newInstance(): CreateOrderFragment {
            return CreateOrderFragment()
        }
    }

    /**
     * Last category list received; it lives on the fragment instance, so it outlasts a recreated
     * view and is replayed into the new adapter in onActivityCreated.
     */
    private var categoryList: List<CreateOrderCategory>? = null
    private lateinit var foodAndBeverageViewModel: FoodAndBeverageViewModel
    private lateinit var menuCategoriesPagerAdapter: MenuCategoriesPagerAdapter
    private lateinit var viewPager: ViewPager

    /**
     * True moves on to the cart and leaves the loading overlay as it is; false shows an error
     * dialog and hides the overlay so the screen can be used again.
     */
    private val orderCreatedObserver = EventObserver<Boolean>({ orderCreated ->
        if (orderCreated) {
            foodAndBeverageViewModel.continueToCartTapped()
        } else {
            AlertDialog.Builder(requireActivity())
                .setMessage(R.string.message_problem_processing_order)
                .setPositiveButton(R.string.dismiss) { dialog, which -> }
                .show()
            (requireView().findViewById(R.id.loading_container) as LinearLayout).visibility = View.GONE
        }
    })

    /**
     * Shows the error dialog for this case and hides the loading overlay that the continue button
     * turned on.
     */
    private val foodAndBevErrorCode422Observer = EventObserver<Unit>({
        AlertDialog.Builder(requireActivity())
            .setMessage(R.string.message_problem_error_code_422)
            .setPositiveButton(R.string.ok_button) { dialog, which -> }
            .show()
        (requireView().findViewById(R.id.loading_container) as LinearLayout).visibility = View.GONE
    })

    /**
     * The value is the cart item count: the snackbar appears only for 1 or more, and the label
     * uses the singular string only for exactly 1, so 0 and 3 both take the plural string.
     */
    private val itemAddedToCartObserver = EventObserver<Int>({
        if (it >= 1) {
            AddToCartNotificationSnackBar.showAddToCartNotification(requireView().findViewById<CoordinatorLayout>(R.id.snack_bar_anchor_view).context, requireView().findViewById(R.id.snack_bar_anchor_view))
        }
        if ( it == 1 ){
            (requireView().findViewById(R.id.textViewCartAmount) as TextView).text =
                resources.getString(R.string.create_order_item_count, it)
        }else {
            (requireView().findViewById(R.id.textViewCartAmount) as TextView).text =
                resources.getString(R.string.create_order_items_count, it)
        }
    })

    /**
     * Needs menuCategoriesPagerAdapter to be set already, which onViewCreated does before any
     * observer is attached.
     */
    private val createOrderListObserver = Observer<List<CreateOrderCategory>> {
        categoryList = it
        menuCategoriesPagerAdapter.setData(it)
    }

    /**
     * Reads the nullable view, so an event that arrives with no view does nothing instead of
     * throwing.
     */
    private val ephemeralKeyErrorEventObserver = EventObserver<Unit> { _ ->
        view?.let {view ->
            view.findViewById<LinearLayout?>(R.id.loading_container)?.visibility = View.GONE

            androidx.appcompat.app.AlertDialog.Builder(view.context)
                .setMessage(R.string.error_message_ephemeral_key)
                .setPositiveButton(R.string.dismiss) { dialog, which -> }
                .show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity share this view model
        // instance.
        foodAndBeverageViewModel = ViewModelProviders.of(requireActivity()).get(
            FoodAndBeverageViewModel::class.java)

        // Gives the newly created adapter the cached list right away when the view is rebuilt.
        categoryList?.let {
            createOrderListObserver.onChanged(it)
        }
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and are not registered twice after it is recreated.
        foodAndBeverageViewModel.createOrderCategoryListLiveData.observe(viewLifecycleOwner, createOrderListObserver)
        foodAndBeverageViewModel.foodAndBevOrderCreated.observe(viewLifecycleOwner, orderCreatedObserver)
        foodAndBeverageViewModel.foodAndBevErrorCode422.observe(viewLifecycleOwner, foodAndBevErrorCode422Observer)
        foodAndBeverageViewModel.itemAddedToCartLiveData.observe(viewLifecycleOwner, itemAddedToCartObserver)
        // The pair supplies the dialog title as first and the message as second.
        foodAndBeverageViewModel.noItemsAddedToOrderLiveData.observe(viewLifecycleOwner, EventObserver {
            showEmptyItemError(errorTitleMessage = it.first, errorMessage = it.second, buttonText = "OK")
        })
        foodAndBeverageViewModel.ephemeralKeyErrorLiveData.observe(viewLifecycleOwner, ephemeralKeyErrorEventObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // An empty cart shows the default empty-cart dialog; otherwise the overlay is shown and
        // the order is submitted. The analytics event is reported in both cases.
        requireView().findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            if (te2.io.commerce.Cart.isEmpty()) {
                showEmptyItemError()
            } else {
                (requireView().findViewById(R.id.loading_container) as LinearLayout).visibility = View.VISIBLE
                foodAndBeverageViewModel.createFoodAndBevOrder()
            }
            CommerceAnalytics.reportFoodAndBevTappedViewOrder()
        }

        // The initial label always uses the plural string, even when the cart holds one item.
        requireView().findViewById<TextView>(R.id.textViewCartAmount).text =
        resources.getString(R.string.create_order_items_count, te2.io.commerce.Cart.itemCount)

        super.onViewCreated(view, savedInstanceState)
        menuCategoriesPagerAdapter = MenuCategoriesPagerAdapter(childFragmentManager)
        viewPager = view.findViewById(R.id.viewPagerCategories)
        viewPager.adapter = menuCategoriesPagerAdapter
        val tabLayout: TabLayout = view.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)

        // Bold the label of the selected tab, reset it when unselected
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
                // no-op
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Takes the first TextView child of the tab's view; if the tab has none, nothing
                // changes.
                val firstTextView = tab.view.children.firstOrNull { it is TextView }
                if (firstTextView is TextView) {
                    firstTextView.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val firstTextView = tab.view.children.firstOrNull { it is TextView }
                if (firstTextView is TextView) {
                    // Keeps the current typeface family and adds bold; onTabUnselected passes
                    // null, which resets to the default typeface at normal weight.
                    firstTextView.setTypeface(firstTextView.typeface, Typeface.BOLD)
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the check repeats whenever the screen returns to the
        // foreground.
        foodAndBeverageViewModel.checkforLocationServicesVerification()
    }

    /**
     * Defaults come from string resources and are used by the continue button; the observer for
     * noItemsAddedToOrderLiveData passes its own title, message and button text.
     */
    private fun showEmptyItemError(
        errorTitleMessage: String = getString(R.string.message_problem_empty_cart_title),
        errorMessage: String = getString(R.string.message_problem_empty_cart),
        buttonText: String = getString(R.string.dismiss)
    ) {
        AlertDialog.Builder(requireActivity())
            .setTitle(errorTitleMessage)
            .setMessage(
                errorMessage
            )
            .setPositiveButton(
                buttonText
            ) { dialog, which -> dialog.dismiss() }
            .show()
    }
}
