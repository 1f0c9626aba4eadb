/*
 * Runs the food and beverage ordering flow in one fragment container under a shared toolbar, and
 * changes screens in response to one-shot events from its view models. onCreate reads the launch
 * intent and wires observers to FoodAndBeverageViewModel, BundleViewModel,
 * BundleCustomizeViewModel, the discounts view model and the cart view model. Unless the launch
 * came from order history, it then asks whether an order is ready for pickup, and that answer
 * picks either the order complete screen or the menu. Each show method sets the toolbar title and
 * up icon, then replaces or adds a fragment. onBackPressed undoes this by checking the top
 * fragment before the fragment manager pops it. The flags isComingFromCart and isFromApplyToOrder
 * carry state between the observers and the back handling.
 */
package te2.io.commerce.foodandbeverage.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.renvodex.te2.core.customtab.displayChromeCustomTab
import com.renvodex.te2.core.fragment.BottomInfoFragment
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.accessopayment.AccessoPaymentRepository
import kotlinx.android.synthetic.main.activity_food_beverage.*
import te2.io.braintree.BrainTreeRepository
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.foodandbeverage.fragment.BundleCustomizeItemFragment
import te2.io.commerce.foodandbeverage.fragment.BundleDetailFragment
import te2.io.commerce.foodandbeverage.fragment.CreateOrderFragment
import te2.io.commerce.foodandbeverage.fragment.CustomizeItemFragment
import te2.io.commerce.foodandbeverage.fragment.FoodAndBevBillingInfoFragment
import te2.io.commerce.foodandbeverage.fragment.FoodAndBevCartOrderFragment
import te2.io.commerce.foodandbeverage.fragment.FoodAndBevCheckinOrderCompleteFragment
import te2.io.commerce.foodandbeverage.fragment.FoodAndBevDiscountsFragment
import te2.io.commerce.foodandbeverage.fragment.FoodAndBevOrderCompleteFragment
import te2.io.commerce.foodandbeverage.model.BundleBuilderOverlayWrapper
import te2.io.commerce.foodandbeverage.model.BundleCustomizeWrapper
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistoryItem
import te2.io.commerce.foodandbeverage.rest.ApiSubmitAndCheckinResponse
import te2.io.commerce.fragment.BottomBundleBuilderOverlayFragment
import te2.io.commerce.util.ContentUtil
import te2.io.commerce.viewmodel.BundleCustomizeViewModel
import te2.io.commerce.viewmodel.BundleViewModel
import te2.io.commerce.viewmodel.FoodAndBevCartViewModel
import te2.io.commerce.viewmodel.FoodAndBevDiscountsViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel

/**
 * Launched through the companion starters, whose intent extras decide whether it opens on the
 * menu, on an order complete screen, or on submitting an order with an auth id.
 */
class FoodAndBevActivity : AppCompatActivity() {

    /**
     * Activity-scoped through viewModels(), so the instance survives configuration changes; it is
     * the source of most navigation events handled here.
     */
    private val foodAndBevViewModel: FoodAndBeverageViewModel by viewModels()
    private val bundleViewModel: BundleViewModel by viewModels()
    private val customizeViewModel: BundleCustomizeViewModel by viewModels()

    /**
     * Each field holds the fragment its show method created most recently, so the transaction that
     * follows gets a non-null reference.
     */
    private var foodAndBevCartOrderFragment: FoodAndBevCartOrderFragment? = null
    private var foodAndBevOrderCompleteFragment: FoodAndBevOrderCompleteFragment? = null
    private var foodAndBevCheckinOrderCompleteFragment: FoodAndBevCheckinOrderCompleteFragment? = null
    private var foodAndBevBillingInfoFragment: FoodAndBevBillingInfoFragment? = null
    private var foodAndBevCustomizeItemFragment: CustomizeItemFragment? = null
    private var bundleDetailFragment: BundleDetailFragment? = null
    private var bundleCustomizeItemFragment: BundleCustomizeItemFragment? = null
    private var foodAndBevDiscountsFragment: FoodAndBevDiscountsFragment? = null
    /**
     * Obtained in onCreate through ViewModelProviders with this activity as owner, so both are
     * null until onCreate runs.
     */
    private var foodAndBevDiscountsViewModel: FoodAndBevDiscountsViewModel? = null
    private var cartViewModel: FoodAndBevCartViewModel? = null

    /**
     * Kept so that a later false value from shouldDisplayEmptyMenuError can close the dialog
     * without finishing the activity.
     */
    private var errorDialog: AlertDialog? = null

    /**
     * Set in onCreate only when CommerceModule enables that payment provider; otherwise it stays
     * null and the safe call in onActivityResult skips it.
     */
    private var brainTreeRepository: BrainTreeRepository? = null
    private var accessoPaymentRepository: AccessoPaymentRepository? = null

    /**
     * Empty strings stand for absent intent extras. A non-empty orderId makes onStart open that
     * order; a non-empty authId starts useAuthIdToSubmitOrder and silences the pickup observer.
     */
    private var orderId: String = ""
    private var authId: String = ""

    /**
     * isOrderPending comes from the banner extra. isOrderReadyForPickUp is rewritten by both
     * onStart and the pickup observer, and it picks the toolbar title in
     * showOrderCompleteFragment.
     */
    private var isOrderPending: Boolean = false
    private var isOrderReadyForPickUp: Boolean = false
    /**
     * isComingFromHomeBannerClicked comes from the intent. isComingFromOrderHistory is set by
     * onStart whenever an order id was passed, and it makes the pickup observer ignore its
     * results.
     */
    private var isComingFromHomeBannerClicked: Boolean = false
    private var isComingFromOrderHistory: Boolean = false

    /**
     * Read from the intent extra; it skips the pickup check in onCreate and gates the order
     * history analytics calls.
     */
    private var isFoodAndBevComingFromOrderHistory: Boolean = false

    // Set by "apply to order"; the next back press skips the fragment's own back handling
    private var isFromApplyToOrder: Boolean = false
    /**
     * True while the customize or bundle screen edits a cart item. Back handling then calls
     * resetHard and restores the cart toolbar instead of the menu toolbar.
     */
    private var isComingFromCart: Boolean = false

    /**
     * A non-empty order id means the billing submit succeeded; an empty one is ignored.
     */
    private val submitOrderObserver: EventObserver<String> = EventObserver {
        if (it.isNotEmpty()) {
            showOrderCompleteFragment(it)
        }
    }

    /**
     * Editing from the cart opens the customize screen for that product id and marks the cart
     * origin for the back handling.
     */
    private val editItemInCartObserver: EventObserver<String> = EventObserver {
        isComingFromCart = true
        if (it.isNotEmpty()) {
            showCustomizeItemFragment(it, isComingFromCart)
        }
    }

    /**
     * The bundle view model is loaded with the cart line and its order history item before the
     * screen is added, so the bundle screen starts from that bundle.
     */
    private val editBundleItemInCartObserver: EventObserver<Pair<CreateOrderProductData, OrderHistoryItem>> = EventObserver {
        isComingFromCart = true
        bundleViewModel.editBundleTapped(it.first, it.second)
        showBundleItemFragment()
    }

    /**
     * Only hides the toolbar. discardChangesObserver and the customize and bundle branches of
     * onBackPressed make it visible again.
     */
    private val hideFandBActivityToolbarObserver: EventObserver<Boolean> = EventObserver {
        if (it) {
            food_bev_toolbar.visibility = View.GONE
        }
    }

    /**
     * Routed through onBackPressed, so the cart branch restores the menu toolbar before the cart
     * is popped.
     */
    private val cartGotEmptyObserver = EventObserver<Boolean> {
        this.onBackPressed()
    }

    private val continueToCartObserver = EventObserver<Unit> {
        showCartOrderFragment()
    }

    private val openNutritionLinkObserver = EventObserver<String> {
        showChromeCustomTab(it)
    }

    /**
     * The wrapper value is not read; the overlay is created without arguments.
     */
    private val openBundleOverlayObserver = EventObserver<BundleBuilderOverlayWrapper> {
        BottomBundleBuilderOverlayFragment.newInstance()
            .show(supportFragmentManager, "BottomInfoFragment")
    }

    private val openBundleCustomizeObserver = EventObserver<BundleCustomizeWrapper> {
        showBundleCustomizeItemFragment()
    }

    private val continueToBillingObserver = EventObserver<Unit> {
        showBillingInfoFragment()
    }

    private val continueToApplyDiscountObserver = EventObserver<Unit> {
        showApplyDiscountFragment()
    }

    /**
     * Opening from the menu clears the cart origin, so back from the customize screen restores the
     * menu toolbar.
     */
    private val customizeItemObserver = EventObserver<String> {
        isComingFromCart = false
        showCustomizeItemFragment(it, isComingFromCart)
    }

    private val buildMealComboObserver = EventObserver<Unit> {
        isComingFromCart = false
        showBundleItemFragment()
    }

    /**
     * Sets the flag so that CustomizeItemFragment or BundleDetailFragment cannot intercept the
     * press, then runs the normal back handling. For a cart edit, resetHard runs here and again in
     * the matching onBackPressed branch.
     */
    private val applyToOrderObserver: EventObserver<Unit> = EventObserver {
        isFromApplyToOrder = true

        if (isComingFromCart) {
            CommerceRepository.resetHard()
        }

        this.onBackPressed()
    }

    /**
     * Both checks and the prompt live in requestLocationPermission; the tracker starts only once
     * the permission is held.
     */
    private val locationPersmissionsClickedObserver: EventObserver<Unit> = EventObserver {
        requestLocationPermission()
    }

    private val locationServicesOffClickedObserver: EventObserver<Unit> = EventObserver {
        showEnableLocationServicesDialog()
    }

    private val locationServicesOutOfVenueObserver: EventObserver<Unit> = EventObserver {
        showOutOfVenueDialog()
    }

    /**
     * A plain Observer rather than an EventObserver, so it runs on every delivery of the value,
     * including re-delivery after the observer is reattached. Only a non-empty closed text opens
     * the bottom sheet, and the product data in the pair is not read.
     */
    private val menuClosedObserver: Observer<Event<Pair<String?, CreateOrderProductData>>> = Observer {
        val closedText = it.peekContent().first
        if (!closedText.isNullOrEmpty()) {
            showClosedInfoFragment(closedText)
        }
    }

    /**
     * Same as menuClosedObserver, for closed text raised from the customize item screen.
     */
    private val menuClosedCustomizeItemObserver: Observer<Event<String>> = Observer {
        val closedText = it.peekContent()
        if (closedText.isNotEmpty()) {
            showClosedInfoFragment(closedText)
        }
    }

    /**
     * Hides the keyboard and shows the toolbar again before the pop, so the screen underneath
     * appears with its own toolbar.
     */
    private val discardChangesObserver: EventObserver<Unit> = EventObserver {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        food_bev_toolbar.visibility = View.VISIBLE

        setSupportActionBar(food_bev_toolbar)

        // Remove fragment from back stack
        supportFragmentManager.popBackStackImmediate()

        // The fragment now on top decides the toolbar. The menu gets the POI name and a back
        // arrow; the cart gets its title and a close icon after a resetHard.
        val f = supportFragmentManager.findFragmentById(R.id.food_bev_fragment_container)
        if (f is CreateOrderFragment) {
            food_bev_toolbar?.title = CommerceRepository.getPoiNameMenuSelected()

            val backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
            backArrow?.setColorFilter(
                ContextCompat.getColor(this, R.color.colorWhite),
                PorterDuff.Mode.SRC_ATOP
            )
            supportActionBar?.setHomeAsUpIndicator(backArrow)
        } else if (f is FoodAndBevCartOrderFragment) {
            CommerceRepository.resetHard()
            food_bev_toolbar?.setTitle(R.string.food_and_bev_your_order_title)
            val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
            close?.setColorFilter(
                ContextCompat.getColor(this, R.color.colorWhite),
                PorterDuff.Mode.SRC_ATOP
            )
            supportActionBar?.setHomeAsUpIndicator(close)
        }
    }

    /**
     * Sets the cart toolbar first, so it already matches when the discounts fragment leaves
     * through the asynchronous pop below.
     */
    private val comingBackFromDiscountsChangesObserver: EventObserver<Unit> = EventObserver {
        food_bev_toolbar?.setTitle(R.string.food_and_bev_your_order_title)
        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite),
            PorterDuff.Mode.SRC_ATOP
        )
        supportActionBar?.setHomeAsUpIndicator(close)

        // Remove fragment from back stack
        supportFragmentManager.popBackStack()
    }

    /**
     * A null response is ignored; a non-null one switches the toolbar to the order complete title.
     */
    private val checkinResponseObserver: Observer<ApiSubmitAndCheckinResponse?> = Observer {
        if (it != null) {
            food_bev_toolbar?.setTitle(R.string.food_and_bev_order_complete_title)
            setSupportActionBar(food_bev_toolbar)
        }
    }

    private val displayEmptyMenuErrorObserver: EventObserver<Boolean> = EventObserver {
        if (it) {
            // The message wording depends only on whether the venue is a theme park.
            val res: Int = if (foodAndBevViewModel.isThemePark) {
                R.string.message_problem_loading_menu_parks
            } else {
                R.string.message_problem_loading_menu
            }
            // Dismissing the dialog finishes the activity, because the listener runs on every
            // dismiss. A false value, the menu loaded after all, closes the dialog without it.
            errorDialog = AlertDialog.Builder(this)
                .setMessage(res)
                .setPositiveButton(R.string.dismiss) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setOnDismissListener {
                    finish()
                }
                .create().also {
                    it.show()
                }
        } else {
            errorDialog?.setOnDismissListener(null)
            errorDialog?.dismiss()
        }
    }

    /**
     * Returns early when onStart already showed an order from the intent, or when an auth id
     * submission is running. Otherwise a non-empty order id shows the completion screen only for
     * home banner launches. For example, the pair (empty id, true) stores isOrderReadyForPickUp as
     * true but still lands on CreateOrderFragment. Null members fall back to an empty id and
     * false.
     */
    private val foodAndBerOrderIdReadyForPickUpObserver: Observer<Pair<String?, Boolean?>> = Observer {
        if (isComingFromOrderHistory || authId.isNotEmpty()) {
            return@Observer
        }

        val orderId = it.first ?: ""
        isOrderReadyForPickUp = it.second ?: false

        if (orderId.isNotEmpty() && isComingFromHomeBannerClicked) {
            showOrderCompleteFragment(orderId)
        } else {
            // Replaced without a back stack entry, so the menu is the root screen; back from it
            // leaves an empty stack, and the default handling finishes the activity.
            supportFragmentManager.beginTransaction().replace(R.id.food_bev_fragment_container, CreateOrderFragment.newInstance()).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_beverage)

        // Only enabled payment providers are referenced; a disabled provider's field stays null.
        if (CommerceModule.isBrainTreeEnabled) {
            brainTreeRepository = BrainTreeRepository
        }
        if (CommerceModule.isAccessoPayEnabled) {
            accessoPaymentRepository = AccessoPaymentRepository
        }

        isOrderPending = isOrderPendingFromIntent(intent)
        isComingFromHomeBannerClicked = isFoodAndBevClickFromHomeBanner(intent)
        isFoodAndBevComingFromOrderHistory = isFoodAndBevComingFromOrderHistory(intent)
        orderId = getOrderId(intent) ?: ""
        authId = getAuthId(intent) ?: ""

        // launchWhenStarted defers the submit until the activity is started and suspends it while
        // the activity is stopped.
        if (authId.isNotEmpty()) {
            lifecycleScope.launchWhenStarted {
                foodAndBevViewModel.useAuthIdToSubmitOrder(authId)
            }
        }

        // showingOrderComplete is true for any banner launch, pending or not, and for any launch
        // with an order id.
        foodAndBevViewModel.showingOrderPending = isOrderPending
        foodAndBevViewModel.showingOrderComplete = isComingFromHomeBannerClicked || orderId.isNotEmpty()

        foodAndBevViewModel.billingSubmitOrderSuccessLiveData.observe(this, submitOrderObserver)
        foodAndBevViewModel.continueToBillingTapped.observe(this, continueToBillingObserver)
        foodAndBevViewModel.continueToCartTapped.observe(this, continueToCartObserver)
        foodAndBevViewModel.continueToApplyDiscount.observe(this, continueToApplyDiscountObserver)
        foodAndBevViewModel.customizeItemTapped.observe(this, customizeItemObserver)
        foodAndBevViewModel.buildMealComboTapped.observe(this, buildMealComboObserver)
        foodAndBevViewModel.customizeApplyToOrderTapped.observe(this, applyToOrderObserver)
        foodAndBevViewModel.discardChanges.observe(this, discardChangesObserver)
        foodAndBevViewModel.checkinResponseLiveData.observe(this, checkinResponseObserver)
        foodAndBevViewModel.shouldDisplayEmptyMenuError.observe(this, displayEmptyMenuErrorObserver)
        foodAndBevViewModel.foodAndBevOrderIdReadyForPickUp.observe(this, foodAndBerOrderIdReadyForPickUpObserver)

        // Skipped for order history launches, because onStart opens that order directly.
        if (!isFoodAndBevComingFromOrderHistory) {
            foodAndBevViewModel.isOrderReadyForPickUp()
        }
        foodAndBevViewModel.locationPersmissionsClickedLiveData.observe(this, locationPersmissionsClickedObserver)
        foodAndBevViewModel.locationServicesOffClickedLiveData.observe(this, locationServicesOffClickedObserver)
        foodAndBevViewModel.locationServicesOutOfVenueLiveData.observe(this, locationServicesOutOfVenueObserver)
        foodAndBevViewModel.menuClosedLiveData.observe(this, menuClosedObserver)
        foodAndBevViewModel.menuClosedCustomizeItemLiveData.observe(this, menuClosedCustomizeItemObserver)
        foodAndBevViewModel.hideFandBActivityToolbarLiveData.observe(this, hideFandBActivityToolbarObserver)
        foodAndBevViewModel.openNutritionLinkLivaData.observe(this, openNutritionLinkObserver)
        bundleViewModel.displayOverlaySelectBundleLivaData.observe(this, openBundleOverlayObserver)
        bundleViewModel.displayCustomizeBundleLivaData.observe(this, openBundleCustomizeObserver)
        bundleViewModel.closeBundleDetailScreenLiveData.observe(
            this,
            EventObserver {
                supportFragmentManager.popBackStack()
            }
        )
        // Saving a bundle customization hands the result to BundleViewModel and pops the customize
        // screen, which onBackPressed has no branch for.
        customizeViewModel.saveCustomizeBundleLivaData.observe(
            this,
            EventObserver {
                bundleViewModel.saveCustomize(it)
                supportFragmentManager.popBackStack()
            }
        )

        // Uses this activity as owner, so fragments that ask the same owner for these types
        // receive the same instances.
        foodAndBevDiscountsViewModel = ViewModelProviders.of(this).get(FoodAndBevDiscountsViewModel::class.java)
        foodAndBevDiscountsViewModel?.comeBackFromDiscountsLiveData?.observe(this, comingBackFromDiscountsChangesObserver)

        cartViewModel = ViewModelProviders.of(this).get(FoodAndBevCartViewModel::class.java)
        cartViewModel?.cartGotEmptyLiveData?.observe(this, cartGotEmptyObserver)
        cartViewModel?.editItemInCartLiveData?.observe(this, editItemInCartObserver)
        cartViewModel?.editBundleItemInCartLiveData?.observe(this, editBundleItemInCartObserver)

        // The initial toolbar shows the selected POI name with an up arrow, matching the menu
        // screen.
        food_bev_toolbar?.title = CommerceRepository.getPoiNameMenuSelected()
        setSupportActionBar(food_bev_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.PoiMenu)
    }

    /**
     * Runs on every start, so with an order id the completion screen is rebuilt each time the
     * activity returns to the foreground. Readiness is derived as the opposite of the pending
     * extra. For example, pending true gives not ready, and showOrderCompleteFragment then takes
     * its pending title.
     */
    override fun onStart() {
        super.onStart()

        if (orderId.isNotEmpty()) {
            isOrderReadyForPickUp = !isOrderPending
            showOrderCompleteFragment(orderId)
            // Set after the screen is shown, so later pickup results become no-ops.
            isComingFromOrderHistory = true
        } else {
            isComingFromOrderHistory = false
        }
    }

    /**
     * Sets the toolbar for the screen about to be revealed, then lets super.onBackPressed pop the
     * back stack, or finish when the stack is empty. Fragments that consume the press return
     * before super runs.
     */
    override fun onBackPressed() {
        val f = supportFragmentManager.findFragmentById(R.id.food_bev_fragment_container)

        when (f) {
            is FoodAndBevBillingInfoFragment -> {
                food_bev_toolbar?.setTitle(R.string.food_and_bev_your_order_title)
                val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
                close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
                supportActionBar?.setHomeAsUpIndicator(close)
            }
            is FoodAndBevCartOrderFragment -> {
                food_bev_toolbar?.title = CommerceRepository.getPoiNameMenuSelected()
                val backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
                backArrow?.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP
                )
                supportActionBar?.setHomeAsUpIndicator(backArrow)
            }
            is CustomizeItemFragment -> {
                // Skipped after apply to order, so the fragment cannot keep the press. Otherwise a
                // true result means the fragment handled it and nothing is popped.
                if (!isFromApplyToOrder) {
                    if (f.handleBackPressed()) {
                        return
                    }
                }

                // resetHard runs for every exit of a cart edit, whether it was applied or
                // abandoned.
                if (isComingFromCart) {
                    CommerceRepository.resetHard()
                }

                food_bev_toolbar.visibility = View.VISIBLE

                setSupportActionBar(food_bev_toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)

                // Cleared here so the next press goes through the fragment's own handling again.
                isFromApplyToOrder = false
                // A cart origin restores the cart title and close icon; a menu origin restores the
                // POI name and back arrow.
                val toolbarIcon = if (isComingFromCart) {
                    food_bev_toolbar.setTitle(R.string.food_and_bev_your_order_title)

                    ContextCompat.getDrawable(this, R.drawable.ic_close_24)
                } else {
                    food_bev_toolbar.setTitle(CommerceRepository.getPoiNameMenuSelected())

                    ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
                }
                toolbarIcon?.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP
                )
                supportActionBar?.setHomeAsUpIndicator(toolbarIcon)
            }
            is BundleDetailFragment -> {
                // Same rules as the customize branch, applied to the bundle detail screen.
                if (!isFromApplyToOrder) {
                    if (f.handleBackPressed()) {
                        return
                    }
                }

                if (isComingFromCart) {
                    CommerceRepository.resetHard()
                }

                food_bev_toolbar.visibility = View.VISIBLE

                setSupportActionBar(food_bev_toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)

                isFromApplyToOrder = false
                val toolbarIcon = if (isComingFromCart) {
                    food_bev_toolbar.setTitle(R.string.food_and_bev_your_order_title)

                    ContextCompat.getDrawable(this, R.drawable.ic_close_24)
                } else {
                    food_bev_toolbar.setTitle(CommerceRepository.getPoiNameMenuSelected())

                    ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
                }
                toolbarIcon?.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP
                )
                supportActionBar?.setHomeAsUpIndicator(toolbarIcon)
            }
            is FoodAndBevDiscountsFragment -> {
                // The discounts fragment may consume the press; if it does not, the cart toolbar
                // is restored before the pop.
                if (f.handleBackPressed()) {
                    return
                } else {
                    food_bev_toolbar?.setTitle(R.string.food_and_bev_your_order_title)
                    val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
                    close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar?.setHomeAsUpIndicator(close)
                }
            }
            is FoodAndBevOrderCompleteFragment -> {
                // Completion screens close the activity; super.onBackPressed still runs
                // afterwards.
                finish()
            }
            is FoodAndBevCheckinOrderCompleteFragment -> {
                finish()
            }
        }

        super.onBackPressed()
    }

    /**
     * Theme park venues and pending launches choose the title by readiness: ready gives the
     * complete title, not ready gives the pending title. All other cases use the complete title.
     * For example, a theme park order that is not ready gets the pending title and the check-in
     * screen. Analytics fire only for order history launches.
     */
    private fun showOrderCompleteFragment(orderId: String) {
        if (foodAndBevViewModel.isThemePark || isOrderPending) {
            if (isOrderReadyForPickUp) {
                food_bev_toolbar?.setTitle(R.string.food_and_bev_order_complete_title)

                if (isFoodAndBevComingFromOrderHistory) {
                    CommerceAnalytics.reportOrderHistoryOrderCheckedinViewed()
                }
            } else {
                food_bev_toolbar?.setTitle(R.string.food_and_bev_order_pending_title_toolbar)

                if (isFoodAndBevComingFromOrderHistory) {
                    CommerceAnalytics.reportOrderHistoryPendingOrderViewed()
                }
            }
        } else {
            food_bev_toolbar?.setTitle(R.string.food_and_bev_order_complete_title)

            if (isFoodAndBevComingFromOrderHistory) {
                CommerceAnalytics.reportOrderHistoryOrderCheckedinViewed()
            }
        }

        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        // Remove fragments from backstack
        supportFragmentManager.popBackStack()

        val transaction = supportFragmentManager.beginTransaction()

        // Theme parks get the check-in screen with the readiness and history flags; other venues
        // get the plain completion screen. Neither transaction adds a back stack entry.
        if (foodAndBevViewModel.isThemePark) {
            foodAndBevCheckinOrderCompleteFragment = FoodAndBevCheckinOrderCompleteFragment.newInstance(orderId, isOrderReadyForPickUp, isFoodAndBevComingFromOrderHistory)
            transaction.replace(R.id.food_bev_fragment_container, foodAndBevCheckinOrderCompleteFragment!!)

            transaction.commit()

            sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBOrderPending)
        } else {
            foodAndBevOrderCompleteFragment = FoodAndBevOrderCompleteFragment.newInstance(orderId)
            transaction.replace(R.id.food_bev_fragment_container, foodAndBevOrderCompleteFragment!!)

            transaction.commit()

            sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBOrderComplete)
        }
    }

    private fun sendFoodAndBeverageAnalyticsItem(foodAndBeverageAnalyticsItem: FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem) {
        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(
            this,
            foodAndBeverageAnalyticsItem
        )
    }

    /**
     * Replaces the current screen and records a back stack entry named with the billing tag, so
     * back returns to the menu.
     */
    private fun showCartOrderFragment() {
        food_bev_toolbar?.setTitle(R.string.food_and_bev_your_order_title)
        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        foodAndBevCartOrderFragment = FoodAndBevCartOrderFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(FoodAndBevBillingInfoFragment.TAG)

        transaction.replace(R.id.food_bev_fragment_container, foodAndBevCartOrderFragment!!)

        transaction.commit()

        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBCart)
    }

    /**
     * Pushed with a slide in from the right; the fourth animation argument, slide_out_right, plays
     * when the entry is popped.
     */
    private fun showBillingInfoFragment() {
        food_bev_toolbar?.setTitle(R.string.food_and_bev_checkout_title)
        val backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24)
        backArrow?.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP
        )
        supportActionBar?.setHomeAsUpIndicator(backArrow)

        foodAndBevBillingInfoFragment = FoodAndBevBillingInfoFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(FoodAndBevBillingInfoFragment.TAG)

        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            0,
            0,
            R.anim.slide_out_right
        )
        transaction.replace(R.id.food_bev_fragment_container, foodAndBevBillingInfoFragment!!)

        transaction.commit()

        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBBillingInfo)
    }

    /**
     * Added rather than replaced, so the screen underneath stays in the container and
     * findFragmentById returns the discounts fragment as the topmost one for back handling.
     */
    private fun showApplyDiscountFragment() {
        food_bev_toolbar?.setTitle(R.string.food_and_bev_apply_discount_title)
        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        foodAndBevDiscountsFragment = FoodAndBevDiscountsFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(FoodAndBevDiscountsFragment.TAG)

        transaction.setCustomAnimations(
            R.anim.slide_in_up,
            0,
            0,
            R.anim.slide_out_down
        )
        transaction.add(R.id.food_bev_fragment_container, foodAndBevDiscountsFragment!!)

        transaction.commit()

        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBFindDiscount)
    }

    /**
     * Passes the product id and the cart origin to the fragment. It is added over the current
     * screen with a slide up, and slide_out_down plays when it is popped.
     */
    private fun showCustomizeItemFragment(productId: String, isComingFromCart: Boolean) {
        food_bev_toolbar?.setTitle(R.string.food_and_bev_customize_item_title)
        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        setSupportActionBar(food_bev_toolbar)

        foodAndBevCustomizeItemFragment = CustomizeItemFragment.newInstance(productId, isComingFromCart)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack("CustomizeItemFragment")

        transaction.setCustomAnimations(
            R.anim.slide_in_up,
            0,
            0,
            R.anim.slide_out_down
        )
        transaction.add(R.id.food_bev_fragment_container, foodAndBevCustomizeItemFragment!!)

        transaction.commit()

        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBCustomizeItem)
    }

    /**
     * The title is a literal string. Added over the current screen on the back stack, so the
     * BundleDetailFragment branch of onBackPressed sees it on top.
     */
    private fun showBundleItemFragment() {
        food_bev_toolbar?.title = "Bundle"

        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        setSupportActionBar(food_bev_toolbar)

        bundleDetailFragment = BundleDetailFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(BundleDetailFragment.TAG)

        transaction.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
        transaction.add(R.id.food_bev_fragment_container, bundleDetailFragment!!)

        transaction.commit()
    }

    /**
     * Pushed over the bundle detail screen, and its back stack entry reuses
     * BundleDetailFragment.TAG. onBackPressed has no branch for it, so back simply pops it.
     */
    private fun showBundleCustomizeItemFragment() {
        food_bev_toolbar?.title = "Bundle"

        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(close)

        setSupportActionBar(food_bev_toolbar)

        bundleCustomizeItemFragment = BundleCustomizeItemFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(BundleDetailFragment.TAG)

        transaction.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
        transaction.add(R.id.food_bev_fragment_container, bundleCustomizeItemFragment!!)

        transaction.commit()
    }

    /**
     * ContentUtil.createPdfUrl turns the path into a full URL, which opens in a Chrome Custom Tab;
     * the toolbar shows the nutrition facts title meanwhile.
     */
    private fun showChromeCustomTab(nutritionPath: String) {
        var nutritionFullUrl = ContentUtil.createPdfUrl(nutritionPath)
        food_bev_toolbar?.setTitle(R.string.food_and_bev_nutrition_facts)

        val close = ContextCompat.getDrawable(this, R.drawable.ic_close_24)
        close?.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite),
            PorterDuff.Mode.SRC_ATOP
        )
        supportActionBar?.setHomeAsUpIndicator(close)

        displayChromeCustomTab(nutritionFullUrl)
        sendFoodAndBeverageAnalyticsItem(FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.FBWebView)
    }

    /**
     * The toolbar up button shares onBackPressed, so both paths restore the toolbar the same way.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Request code 3001 is forwarded to BrainTree; when BrainTree is disabled, the field is null
     * and the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3001) {
            brainTreeRepository?.onActivityResult(resultCode, data)
        }
    }

    /**
     * An empty grantResults array, as when the request is interrupted, leaves tracking off; only a
     * grant starts the tracker module.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            FoodAndBevActivity.PERMISSIONS_REQUEST_FINE_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    foodAndBevViewModel.startTrackerModule()
                }
            }
        }
    }

    /**
     * If the permission is already granted, the tracker starts immediately; otherwise the system
     * prompt appears and onRequestPermissionsResult continues the flow.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    FoodAndBevActivity.PERMISSIONS_REQUEST_FINE_LOCATION)
        } else {
            foodAndBevViewModel.startTrackerModule()
        }
    }

    /**
     * The settings button opens the system location settings with ENABLE_LOCATION_SERVICES as the
     * request code; each button reports its tap to the view model.
     */
    private fun showEnableLocationServicesDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.food_and_bev_location_services_verification_enable_title)
                .setMessage(R.string.food_and_bev_location_services_verification_enable_description)
                .setPositiveButton(R.string.setting
                ) { dialogInterface, _ ->
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), FoodAndBevActivity.ENABLE_LOCATION_SERVICES)
                    dialogInterface.dismiss()
                    foodAndBevViewModel.reportLocationServicesNotificationSettingsTapped()
                }
                .setNegativeButton(R.string.cancel
                ) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    dialogInterface.cancel()
                    foodAndBevViewModel.reportLocationServicesNotificationCancelTapped()
                }.create().also {
                    it.show()
                }
    }

    /**
     * An information dialog with a single button that closes it; nothing else changes.
     */
    private fun showOutOfVenueDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.food_and_bev_location_services_verification_in_venue_error)
            .setNegativeButton(R.string.ok
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
                dialogInterface.cancel()
            }.create().also {
                it.show()
            }
    }

    /**
     * The title depends on the latest order windows response: ready true gives the closed title,
     * while false or no response yet gives the closed all day title.
     */
    private fun showClosedInfoFragment(closedText: String) {
        val title: String = if (foodAndBevViewModel.apiOrderWindowsResponseLiveData.value?.ready == true) {
            getString(R.string.food_and_bev_dining_closed_title)
        } else {
            getString(R.string.food_and_bev_dining_closed_all_day_title)
        }
        BottomInfoFragment.newInstance(title, closedText)
            .show(supportFragmentManager, "BottomInfoFragment")
    }

    companion object {
        /**
         * Intent extra keys; the private ones are set only by the starters in this companion.
         */
        const val FOOD_AND_BEV_ORDER_BANNER_IS_PENDING: String = "FOOD_AND_BEV_ORDER_BANNER_IS_PENDING"
        private const val FOOD_AND_BEV_ORDER_BANNER_HOME_CLICKED: String = "FOOD_AND_BEV_ORDER_BANNER_HOME_CLICKED"
        const val FOOD_AND_BEV_ORDER_HISTORY_ORDER_ID: String = "FOOD_AND_BEV_ORDER_HISTORY_ORDER_ID"
        const val FOOD_AND_BEV_COMING_FROM_ORDER_HISTORY: String = "FOOD_AND_BEV_COMING_FROM_ORDER_HISTORY"
        private const val FOOD_AND_BEV_ORDER_AUTH_ID = "FOOD_AND_BEV_ORDER_AUTH_ID"

        /**
         * Request codes used by the location settings launch and the fine location permission
         * prompt.
         */
        private const val ENABLE_LOCATION_SERVICES = 2002
        private const val PERMISSIONS_REQUEST_FINE_LOCATION = 1001

        @JvmStatic
        fun startActivityFromBanner(context: Context, isPending: Boolean) {
            val intent = Intent(context, FoodAndBevActivity::class.java)
            intent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_BANNER_IS_PENDING, isPending)
            intent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_BANNER_HOME_CLICKED, true)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivityToCompleteOrder(context: Context, authId: String) {
            val intent = Intent(context, FoodAndBevActivity::class.java)
            intent.putExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_AUTH_ID, authId)
            context.startActivity(intent)
        }

        private fun isOrderPendingFromIntent(intent: Intent): Boolean {
            return intent.getBooleanExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_BANNER_IS_PENDING, false)
        }

        fun isFoodAndBevClickFromHomeBanner(intent: Intent): Boolean {
            return intent.getBooleanExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_BANNER_HOME_CLICKED, false)
        }

        fun isFoodAndBevComingFromOrderHistory(intent: Intent): Boolean {
            return intent.getBooleanExtra(FoodAndBevActivity.FOOD_AND_BEV_COMING_FROM_ORDER_HISTORY, false)
        }

        fun getOrderId(intent: Intent): String? {
            return intent.getStringExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_HISTORY_ORDER_ID)
        }

        fun getAuthId(intent: Intent): String? {
            return intent.getStringExtra(FoodAndBevActivity.FOOD_AND_BEV_ORDER_AUTH_ID)
        }

        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, FoodAndBevActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }

}
