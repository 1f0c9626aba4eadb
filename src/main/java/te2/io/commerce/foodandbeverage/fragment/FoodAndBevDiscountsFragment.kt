/*
 * Lets the user pick a saved season pass or type a quick code, looks up that pass's discounts
 * through the shared FoodAndBevDiscountsViewModel, and then lets them choose discounts and apply
 * them to the order. Input handlers set up in onViewCreated funnel into findPassDiscounts, which
 * checks the code format before asking the view model for discounts. Results come back through
 * LiveData observers registered in onActivityCreated, which toggle the loading overlay and swap
 * the pass-entry section for the available-discounts list. The view model's seasonPassSelected is
 * the shared state that decides whether a listed pass or the typed quick code is used. The apply
 * button records line-item choices in Cart before asking the view model to update the order.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import kotlinx.android.synthetic.main.food_and_bev_discounts_fragment.*
import te2.io.commerce.Cart
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.adapter.AvailableDiscountAdapter
import te2.io.commerce.foodandbeverage.adapter.DiscountSeasonPassesAdapter
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.foodandbeverage.model.OrderDiscountWrapper
import te2.io.commerce.foodandbeverage.model.OrderSuccessStatus
import te2.io.commerce.viewmodel.FoodAndBevDiscountsViewModel

class FoodAndBevDiscountsFragment : Fragment() {

    companion object {
        const val TAG = "FoodAndBevDiscountsFragment"
        /**
         * Tag under which the quick-code help tooltip is shown in the activity's fragment manager.
         */
        const val TAG_BOTTOM = "FoodAndBevQuickCodeTooltipFragment"

        fun newInstance() = FoodAndBevDiscountsFragment()
    }

    /**
     * Assigned in onActivityCreated, after onViewCreated has installed listeners that read it;
     * those listeners only touch it when they fire.
     */
    private lateinit var discountsFragmentViewModel: FoodAndBevDiscountsViewModel
    /**
     * Stays null until onActivityCreated, so a help tap before then does nothing because of the
     * safe call.
     */
    private var foodAndBevQuickCodeTooltipFragment: FoodAndBevQuickCodeTooltipFragment? = null
    private var adapter: DiscountSeasonPassesAdapter? = null
    private lateinit var availableDiscountAdapter: AvailableDiscountAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.food_and_bev_discounts_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Picking a listed pass switches out of quick-code mode: it unchecks the radio button and
        // clears the text field's focus, which hides the keyboard via the focus listener. It then
        // stores the pass as the view model's selection and reports it.
        adapter = DiscountSeasonPassesAdapter(view.context) { seasonPass ->
            quick_code_pass_radio_button.isChecked = false
            discounts_season_pass_code_edit_text.clearFocus()
            discountsFragmentViewModel.seasonPassSelected = seasonPass
            discountsFragmentViewModel.seasonPassholderDiscountAppliedSelected()
        }
        discounts_recycler_view?.adapter = adapter
        // Vertical scrolling is switched off, so this list does not scroll on its own.
        discounts_recycler_view?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }

        // A selected pass wins over typed text. Its barcodeNumber is used, or "" if that is null.
        // An empty code fails validation in findPassDiscounts and shows the field error.
        food_and_bev_find_discounts_button.setOnClickListener {
            var quickCode = ""

            if (discountsFragmentViewModel.seasonPassSelected != null) {
                quickCode = discountsFragmentViewModel.seasonPassSelected?.barcodeNumber ?: ""
            } else {
                val quickCodeText = discounts_season_pass_code_edit_text.text.toString()
                if (quickCodeText.isNotEmpty()) {
                    quickCode = quickCodeText
                }
            }

            findPassDiscounts(quickCode)
        }

        // Searches with the raw field text and ignores any listed pass. Returning false leaves the
        // IME's default Done handling in place.
        discounts_season_pass_code_edit_text?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findPassDiscounts(discounts_season_pass_code_edit_text.text.toString())
            }
            false
        }

        // Focusing the field means the quick code will be used, so every pass selection is dropped
        // and the radio is checked by hand. Losing focus, including the clearFocus calls
        // elsewhere, hides the keyboard.
        discounts_season_pass_code_edit_text.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // clear any previously selected season pass
                discountsFragmentViewModel.seasonPassSelected = null

                // Manually set quickCodeRadioButton to select otherwise radio button will remain unselected
                quick_code_pass_radio_button.isChecked = true
                quick_code_pass_radio_button.isSelected = true

                // clear other selected passes
                adapter?.clearItemSelection()
            } else {
                hideSoftKeyboard()
            }
        }

        discounts_season_pass_code_help?.setOnClickListener {
            // The !! throws if the fragment is no longer attached to an activity.
            foodAndBevQuickCodeTooltipFragment?.show(activity!!.supportFragmentManager, TAG_BOTTOM)
        }

        // requestFocus triggers the focus listener above, which checks the radio and clears
        // selections again; this handler clears them as well for the case where the field already
        // has focus.
        quick_code_pass_radio_button.setOnClickListener {
            // clear any previously selected season passes, the focus change listener
            // will handle when editText has received radio button is selected
            adapter?.clearItemSelection()

            discountsFragmentViewModel.seasonPassSelected = null
            discounts_season_pass_code_edit_text.requestFocus()
        }

        // Only the third callback does anything. It reports whether a discount type needs a line
        // item to be chosen.
        availableDiscountAdapter = AvailableDiscountAdapter(
                view.context,
                { },
                { },
                { discountType ->
                    discountsFragmentViewModel.requiresLineItemSelection(discountType)
                }
        )

        available_discounts_recycler_view?.adapter = availableDiscountAdapter
        available_discounts_recycler_view?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }

        food_and_bev_apply_discounts_button.setOnClickListener {

            // The cast throws if the list has no adapter; normally it is availableDiscountAdapter,
            // set just above.
            val adapter = available_discounts_recycler_view?.adapter as AvailableDiscountAdapter

            // Stays true unless a selected discount needs a line item, offers options, and has
            // none chosen.
            var noLineItemSelect = true
            for (availableDiscount in adapter.availableDiscounts) {
                if (availableDiscount.isSelected) {
                    val discountType = availableDiscount.apiOrderDiscount?.type

                    // For each qualifying discount, Cart is written before the overall result is
                    // checked, so Cart is updated even when the alert below is shown instead of
                    // applying.
                    if (discountsFragmentViewModel.requiresLineItemSelection(discountType)) {
                        // if there are line item options for the discount, ensure user selected one
                        val lineItemOptionCount = availableDiscount.apiOrderDiscount?.lineItemOptions?.count()
                        // Example: 3 options and selectedLineItem null or "" sets the flag to
                        // false; 0 options or a null list adds no requirement.
                        if (lineItemOptionCount != null && lineItemOptionCount > 0) {
                            if (availableDiscount.selectedLineItem.isNullOrEmpty()) {
                                noLineItemSelect = false
                            }
                        }

                        // must always add line items selected data
                        val lineItemOptionList: List<String> = if (availableDiscount.selectedLineItem == null) {
                            arrayListOf()
                        } else {
                            listOf(availableDiscount.selectedLineItem ?: "")
                        }

                        // The Cart line item is found from the discount's id, and the chosen
                        // option is attached to it.
                        val lineItem = Cart.findLineItemIdFromDiscountId(availableDiscount.apiOrderDiscount?.id)
                        Cart.addDiscountLineItems(lineItem, lineItemOptionList)
                    }
                }
            }

            if (noLineItemSelect) {
                applyDiscount()
            } else {
                displayAlertMessage(R.string.food_and_bev_discount_apply_not_selected_line_item)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this view model and its selection state are shared with other
        // fragments in the same activity.
        discountsFragmentViewModel = ViewModelProviders.of(requireActivity()).get(FoodAndBevDiscountsViewModel::class.java)
        // Bound to the view's lifecycle, so updates stop when the view is destroyed.
        discountsFragmentViewModel.seasonPassesLiveData.observe(viewLifecycleOwner, seasonPassObserver)
        discountsFragmentViewModel.findSeasonPassFailureLiveData.observe(viewLifecycleOwner, findSeasonPassFailureObserver)
        discountsFragmentViewModel.updateOrderStatus.observe(viewLifecycleOwner, updateOrderStatusObserver)
        discountsFragmentViewModel.applyDiscountApiErrorLiveData.observe(viewLifecycleOwner, applyDiscountApiErrorObserver)
        discountsFragmentViewModel.foundPassDiscountsLiveData.observe(viewLifecycleOwner, foundPassDiscountsObserver)
        discountsFragmentViewModel.passDiscountsLiveData.observe(viewLifecycleOwner, passDiscountsLiveDataObserver)
        // Starts loading the saved passes; the result arrives in seasonPassObserver.
        discountsFragmentViewModel.getSeasonPassesLiveData()

        foodAndBevQuickCodeTooltipFragment = FoodAndBevQuickCodeTooltipFragment()

        discountsFragmentViewModel.analyticsFindDiscountScreenShowed()

        // Replaces the default texts when dining plans are off. seasonPassObserver may overwrite
        // passes_add_a_pass_description again once passes load.
        if (!discountsFragmentViewModel.isFoodAndBeverageDiningPlansEnabled()) {
            // dining plans disabled: show the matching texts
            discounts_select_a_pass.text = getString(R.string.food_and_bev_discount_select_a_pass_dining_disable)
            passes_add_a_pass_description.text = getString(R.string.food_and_bev_discount_add_new_pass_description_dining_disable)
        }
    }

    /**
     * A non-empty list fills the pass list and shows its group. A null or empty list hides it. The
     * description text depends on both whether passes exist and whether dining plans are on. The
     * FBFindDiscountList analytics item is sent only for a non-empty list with dining plans off.
     */
    private val seasonPassObserver = Observer<List<SeasonPassBridge>> { seasonPassBridges ->
        if (seasonPassBridges != null && seasonPassBridges.isNotEmpty()) {
            adapter?.setData(seasonPassBridges)
            passes_group.visibility = View.VISIBLE

            if (discountsFragmentViewModel.isFoodAndBeverageDiningPlansEnabled()) {
                passes_add_a_pass_description.text = getString(R.string.food_and_bev_discount_add_new_pass_or_select_description)
            } else {
                passes_add_a_pass_description.text = getString(R.string.food_and_bev_discount_add_new_pass_or_select_description_dining_disable)
                FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(requireActivity(), FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBFindDiscountList)
            }
        } else {
            passes_group.visibility = View.GONE
            if (discountsFragmentViewModel.isFoodAndBeverageDiningPlansEnabled()) {
                passes_add_a_pass_description.text = getString(R.string.food_and_bev_discount_add_new_pass_description)
            } else {
                passes_add_a_pass_description.text = getString(R.string.food_and_bev_discount_add_new_pass_description_dining_disable)
            }
        }
    }

    /**
     * A failed pass lookup hides the loader, reports the message through the view model and shows
     * it in a dialog.
     */
    private val findSeasonPassFailureObserver = EventObserver<String> { errorMessage ->
        loading_container.visibility = View.GONE
        discountsFragmentViewModel.reportSeasonPassholderDiscountErrorMessages(errorMessage)
        errorDialog(errorMessage)
    }

    /**
     * After an order update, success hands control back through comebackFromDiscounts. Failure
     * shows and reports a fixed apply-failure string, not a server message.
     */
    private val updateOrderStatusObserver = EventObserver<OrderSuccessStatus> { orderSuccessStatus ->
        loading_container.visibility = View.GONE

        if (orderSuccessStatus.isSuccessful) {
            discountsFragmentViewModel.comebackFromDiscounts()
        } else {
            val apiError = getString(R.string.food_and_bev_discount_apply_failure)
            discountsFragmentViewModel.reportSeasonPassholderDiscountErrorMessages(apiError)
            errorDialog(apiError)
        }
    }

    /**
     * The Unit payload carries nothing; any API error on apply shows the same fixed message.
     */
    private val applyDiscountApiErrorObserver = EventObserver<Unit> {
        loading_container.visibility = View.GONE

        val apiError = getString(R.string.food_and_bev_discount_apply_api_error)
        errorDialog(apiError)
    }

    /**
     * The Boolean payload is ignored. Any event hides the loader and collapses the pass-entry
     * section with an animated transition.
     */
    private val foundPassDiscountsObserver = EventObserver<Boolean> {
        TransitionManager.beginDelayedTransition(apply_a_pass_layout)
        loading_container.visibility = View.GONE
        season_pass_layout.visibility = View.GONE
    }

    /**
     * Shows the discounts found, headed by the code the view model last searched, and records that
     * the apply screen was shown.
     */
    private val passDiscountsLiveDataObserver = EventObserver<List<OrderDiscountWrapper>> {
        TransitionManager.beginDelayedTransition(apply_a_pass_layout)
        available_discounts_layout.visibility = View.VISIBLE

        your_discount_or_dining_plan_description.text = getString(R.string.food_and_bev_discount_season_pass_code, discountsFragmentViewModel.quickCodeSearched)

        availableDiscountAdapter.setData(it)

        discountsFragmentViewModel.analyticsApplyDiscountScreenShowed()
        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(requireActivity(), FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBSelectDiscount)
    }

    /**
     * Resets the keyboard, focus and any earlier field error first, so a stale error never stays
     * next to a new search. A valid code shows the loader until an observer above hides it. The
     * tap is reported to analytics whether or not the code is valid.
     */
    private fun findPassDiscounts(quickCode: String) {
        hideSoftKeyboard()

        discounts_season_pass_code_edit_text.clearFocus()
        discounts_season_pass_code_layout?.isErrorEnabled = false

        if (isValidFormatQuickCode(quickCode)) {
            loading_container.visibility = View.VISIBLE

            discountsFragmentViewModel.getSeasonPassDiscounts(quickCode)
        } else {
            discounts_season_pass_code_layout?.isErrorEnabled = true
            discounts_season_pass_code_layout?.error = getString(R.string.food_and_bev_quick_code_not_valid)
        }

        discountsFragmentViewModel.analyticsFindDiscountsButtonTapped()
    }

    /**
     * The pattern comes from a string resource and is compiled on every call. Regex.matches needs
     * the whole code to match, and the length check rejects "" even if the pattern would accept
     * it.
     */
    private fun isValidFormatQuickCode(quickCode: String): Boolean {
        val quickCodeRegexString = getString(R.string.food_and_bev_quick_code_regex)
        val regex = Regex(quickCodeRegexString)
        return quickCode.length != 0 && regex.matches(quickCode)
    }

    /**
     * The loader is shown only when a request is made. With nothing selected, an alert explains
     * why instead.
     */
    private fun applyDiscount() {
        val areDiscountsSelected = availableDiscountAdapter.areDiscountsSelected()

        if (areDiscountsSelected) {
            loading_container.visibility = View.VISIBLE
            discountsFragmentViewModel.updateOrderWithDiscount()
        } else {
           displayAlertMessage(R.string.food_and_bev_discount_apply_not_selected)
        }
    }

    /**
     * Shows a runtime message string; displayAlertMessage below takes a resource id instead.
     */
    private fun errorDialog(errorMessage: String) {
        AlertDialog.Builder(requireActivity())
                .setMessage(errorMessage)
                .setNegativeButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    dialog.cancel()
                }
                .create()
                .show()
    }

    private fun displayAlertMessage(alertStringId: Int) {
        AlertDialog.Builder(requireActivity())
                .setMessage(alertStringId)
                .setNegativeButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    private fun hideSoftKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Returns true when it handles back itself by asking for confirmation, and only does so while
     * any discount is selected. Confirming calls comebackFromDiscounts; the bold "no" button just
     * closes the dialog. Returns false so the caller handles back normally when nothing is
     * selected.
     */
    fun handleBackPressed(): Boolean {
        val areDiscountsSelected = availableDiscountAdapter.areDiscountsSelected()

        if (areDiscountsSelected) {
            val cancelString = resources.getString(R.string.food_and_bev_cancel_changes_no)
            AlertDialog.Builder(activity)
                .setTitle(R.string.food_and_bev_cancel_changes)
                .setMessage(R.string.food_and_bev_discount_cancel_changes)
                .setPositiveButton(R.string.food_and_bev_cancel_changes_yes) { dialog, _ ->
                    discountsFragmentViewModel.comebackFromDiscounts()
                    dialog.dismiss()
                }
                .setNegativeButton(Html.fromHtml("<b>$cancelString</b>")) { dialog, _ -> dialog.dismiss() }
                .show()
            return true
        }
        return false
    }
}
