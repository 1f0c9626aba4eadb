/*
 * Runs food and beverage ordering end to end under Robolectric against a local server started over
 * a temporary folder. setUp writes a grill menu, an ordering window, a tax rate and a pass
 * discount there as JSON, then initialises the core and commerce modules against that server. Each
 * test opens the menu through CommerceModule, reads products from FoodAndBeverageViewModel's
 * category list, fills the shared Cart and creates, discounts, submits or checks in the order.
 * Live data is read by polling with await while the main looper is idled. Cart and
 * CommerceRepository outlive a test, so setUp clears the cart and rebinds the repository every
 * time.
 */
package te2.io.commerce

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.renvodex.android.te2.startStubServer
import com.renvodex.te2.core.CoreModule
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.caching.CacheConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import stubserver.commerceRoutes
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.foodandbeverage.fragment.BundleCustomizeItemFragment
import te2.io.commerce.foodandbeverage.model.BundleAddToOrderButtonPressed
import te2.io.commerce.foodandbeverage.model.BundleBuilderOverlayWrapper
import te2.io.commerce.foodandbeverage.model.BundleCustomizeWrapper
import te2.io.commerce.foodandbeverage.model.BundleDetailScreenActiveState
import te2.io.commerce.foodandbeverage.model.BundleEmptyErrorItem
import te2.io.commerce.foodandbeverage.model.BundleSaveCustomizationsButtonPressed
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData
import te2.io.commerce.foodandbeverage.model.DropOffZoneDataWrapper
import te2.io.commerce.foodandbeverage.model.NoDropOffZones
import te2.io.commerce.foodandbeverage.model.SaveBundleSelectedItem
import te2.io.commerce.foodandbeverage.orderhistory.OrderHistory
import te2.io.commerce.viewmodel.BundleCustomizeViewModel
import te2.io.commerce.viewmodel.BundleViewModel
import te2.io.commerce.viewmodel.FoodAndBevDiscountsViewModel
import te2.io.commerce.viewmodel.FoodAndBeverageViewModel
import te2.io.commerce.viewmodel.getMultipleOrdersSupported
import java.util.concurrent.Executor

/**
 * Ordering through the app's own classes against the commerce server stand-in: the menu a
 * POI opens, items and a bundle into the cart, the order's totals, discounts, submitting, check in
 * and the order history, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class CommerceOrderingTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; its root is what the server
     * is started on.
     */
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Both are set in setUp, so they can be used in any test or in tearDown.
     */
    private lateinit var server: StubServer
    private lateinit var application: Application
    // A place of its own per test: the repository keeps each menu's fetch time and cache
    private val place = "grill-${System.nanoTime()}"

    /**
     * Paths are relative to the folder root, and the parent directories are made first so nested
     * venue paths can be written. An existing file is overwritten, which lets a test replace a
     * file that setUp wrote.
     */
    private fun write(path: String, json: String) {
        val file = java.io.File(folder.root, path)
        file.parentFile.mkdirs()
        file.writeText(json)
    }

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        // menus.json lists the menu ids for this place. The lunch menu gives the values the tests
        // assert: the burger is 10 (+2 for large), fries are 3, and the combo is 12 with a fries
        // side upsold at 1.
        write("app/venues/TE2_PARK/places/$place/menus.json", """["lunch"]""")
        write("app/venues/TE2_PARK/places/$place/menus/lunch.json", """{"id":"lunch",
            "categories":[{"id":"mains","displayName":"Mains","products":["burger","fries"],"bundles":["combo"],"eligibleForPromotion":true}],
            "products":[
              {"id":"burger","displayName":"Burger","price":10.0,"currency":"USD","displayPrice":"${'$'}10.00","maxQuantity":5,
               "modifierGroups":[{"id":"size","displayName":"Size","min":1,"max":1,"modifiers":[
                 {"id":"small","displayName":"Small","price":0.0,"displayPrice":"${'$'}0.00"},
                 {"id":"large","displayName":"Large","price":2.0,"displayPrice":"${'$'}2.00"}]}]},
              {"id":"fries","displayName":"Fries","price":3.0,"currency":"USD","displayPrice":"${'$'}3.00","maxQuantity":5}],
            "bundles":[{"id":"combo","displayName":"Combo","price":12.0,"currency":"USD","displayPrice":"${'$'}12.00","maxQuantity":3,
              "productGroups":[{"id":"side","displayName":"Side","max":1,"products":[{"productId":"fries","displayName":"Fries","upsellPrice":1.0,"displayUpsellPrice":"${'$'}1.00"}]}]}],
            "discounts":[{"id":"PASS","displayName":"Pass","requiresLineItemSelection":false}]}""")
        // ready is true and no windows or pickup zones are listed, so ordering is open and no
        // drop-off zone is needed.
        write("app/venues/TE2_PARK/places/$place/order-window.json", """{"ready":true,"orderingWindows":[],"allOrderingWindows":[],"pickupZones":[]}""")
        // A 10% rate: a subtotal of 18 gives the 19.8 total asserted in the first test.
        write("app/venues/TE2_PARK/tax.json", """{"rate":0.1}""")
        // This pass lookup is kept under the pass code as the file name. PASS-123 finds one 10%
        // discount, while NO-SUCH-PASS has no file and the lookup fails.
        write("app/discounts/PASS-123.json", """{"discounts":[{"id":"pass-10","type":"PASS","displayName":"Pass 10%","percent":0.1}]}""")
        // The commerce routes are added to the server started over the folder, after every file
        // above exists.
        server = startStubServer(folder.root).apply { commerceRoutes() }

        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as validated, so code that checks connectivity treats the
        // device as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The direct executor runs each task on the calling thread. WorkManager work therefore
        // finishes inside the call that enqueues it, instead of on background threads the test
        // does not wait for.
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        // Installs this instance as WorkManager's singleton, so the modules use the synchronous
        // configuration.
        WorkManagerImpl.setDelegate(WorkManagerImpl(application, configuration, WorkManagerTaskExecutor(configuration.taskExecutor), true))

        // Files written under app/ in the folder are reached through this base URL, and venueId
        // matches the venues/TE2_PARK paths.
        val base = BaseModuleConfig(application, CacheConfiguration(true, false), appId = "te2-refapp", username = "refapp", password = "refapp",
            baseUrl = "http://127.0.0.1:8765/app/", venueId = "TE2_PARK").apply { themePark = true }
        CoreModule.init(application, base)
        // Discounts and order history are enabled here because the pass discount test and the
        // history checks depend on them.
        CommerceModule.init(application, CommerceModuleConfig(base, AuthManager(application, "http://127.0.0.1:8765/identity/"),
            "guest-token", paymentModuleEnabled = false, discountsEnabled = true, diningPlansEnabled = false,
            enforceLocationVerification = false, showSalesTaxEnabledFromConfig = true, showSubtotalEnabledFromConfig = true,
            stripeSellerId = 0, orderHistoryEnabled = true, googlePayEnabled = false, accessoPayEnabled = false,
            venuePhoneNumbers = emptyMap(), venueDeliveryTimes = emptyMap(), venueDeliveryDescriptions = emptyMap(),
            isReserveDiningEnabled = false))
        // The app's side of the module: no venue or guest data needed here
        CommerceModule.dataRetriever = object : CommerceModule.CommerceModuleAppRepositoryBridge {
            // The POI id doubles as its display name.
            override fun getPoiName(poiId: String) = poiId
            override fun startTrackerModule() {}
            override fun launchWalkingManActivity(activity: Activity, poiId: String) {}
            // A failed task: any lookup of the user profile finds no signed-in user.
            override val userProfile: Task<User> get() = Tasks.forException(IllegalStateException("signed out"))
            override val seasonPasses: Task<List<SeasonPassBridge>> get() = Tasks.forResult(emptyList())
            override suspend fun saveSeasonPassByQuickCode(quickCode: String): SeasonPassBridge? = null
            // Always reports a connection, matching the validated network set above.
            override val hasInternetConnectionLiveData: LiveData<Boolean> = MutableLiveData(true)
            override val isFoodAndBevEnabled = true
            override suspend fun fetchVenue(): Venue? = null
        }
        // The repository is shared across tests, so it is rebound to the venue whose files were
        // just written.
        CommerceRepository.onVenueChanged("TE2_PARK")
        // Without this, items added in one test would stay in the shared Cart and change the next
        // test's counts and totals.
        Cart.clear()
    }

    /**
     * Stops the server so the next test's setUp can start a new one on the same port.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Each pass idles the main looper so posted LiveData updates are delivered, then tries read
     * and sleeps 20 ms. That is at most 300 passes, about 6 seconds plus work time. It returns the
     * first non-null value or null on timeout, and callers turn null into a failure with !! or an
     * assertion.
     */
    private fun <T> await(read: () -> T?): T? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * peekContent reads the event without marking it handled, so the same event can be read again
     * by a later poll.
     */
    private fun <T> Event<T>?.content(): T? = this?.peekContent()

    /** The guest picks the grill's menu in the store: the app loads it and opens the ordering screen, whose intent is returned. */
    private fun openMenu(): Intent {
        // A plain activity, created, started and resumed, serves only as the caller that starts
        // the ordering screen.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs the suspending call to completion. The place id and the lunch schedule match the
        // files written in setUp.
        val opened = runBlocking {
            CommerceModule.startFoodAndBevActivityInMenu(activity, "TE2_PARK",
                ApiPoiMenu(place, label = "Grill", menus = listOf(ApiMenuSchedule().apply { id = "lunch" })))
        }
        assertTrue(opened)
        // Pops the intent the activity started and checks that it targets FoodAndBevActivity. The
        // intent is returned so a test can launch that screen with it.
        return shadowOf(activity).nextStartedActivity.also { assertEquals(FoodAndBevActivity::class.java.name, it.component?.className) }
    }

    /**
     * Waits until the category list is non-empty, flattens every category's products and takes the
     * first one with the id. It throws if there is none, and it is called again after each add
     * because the list is rebuilt.
     */
    private fun product(viewModel: FoodAndBeverageViewModel, id: String): CreateOrderProductData =
        await { viewModel.createOrderCategoryListLiveData.value?.takeIf { it.isNotEmpty() } }!!
            .flatMap { it.createOrderProductDataList }.first { it.id == id }

    @Test
    fun anOrderIsPricedByTheServerSubmittedAndShownInHistory() {
        // The menu is opened before the view model is created, so the categories polled by product
        // come from this place's lunch menu.
        openMenu()
        val viewModel = FoodAndBeverageViewModel(application)
        val burger = product(viewModel, "burger")
        // The size group takes exactly one choice (min 1, max 1); large adds 2 to the burger's 10.
        burger.requiredModifiers[0].optionData.first { it.id == "large" }.checked = true
        burger.requiredModifiers[0].isRequiredFulfilled = true
        viewModel.addProductToCart(burger, false)
        // the menu is reset for the next item: its size is to be chosen again
        assertFalse(await { product(viewModel, "burger").takeIf { it !== burger } }!!.requiredModifiers[0].isRequiredFulfilled)
        // A copy with quantity 2 adds 2 × 3 = 6. One burger and two fries give the item count of
        // 3.
        viewModel.addProductToCart(product(viewModel, "fries").copy(quantity = 2), false)
        assertEquals(3, Cart.itemCount)

        // Sends the cart to the server, which prices the order; the result is read from
        // Cart.orderResponse after the created event.
        viewModel.createFoodAndBevOrder()
        assertEquals(true, await { viewModel.foodAndBevOrderCreated.value }.content())
        // (10 + 2 large) + 2 x 3 = 18, tax 10%
        assertEquals(18.0, Cart.orderResponse!!.orderSubtotal!!, 0.001)
        // 18 subtotal + 10% tax (1.8) = 19.8.
        assertEquals(19.8, Cart.apiSum, 0.001)

        // NoDropOffZones with empty fields, since the order window lists no pickup zones.
        viewModel.billingSubmitOrderTapped("guest@example.com", "Guest", DropOffZoneDataWrapper("", null, "", NoDropOffZones))
        // The success event carries the new order id; a successful submit also empties the cart.
        val orderId = await { viewModel.billingSubmitOrderSuccessLiveData.value }.content()
        assertNotNull(orderId)
        assertTrue(Cart.isEmpty())

        // Waits for the history to load with at least one order, then expects exactly one order,
        // pending until check in.
        val history = await { CommerceRepository.orderHistoryListLiveData.value?.takeIf { it.isNotEmpty() } }!!
        assertEquals(orderId, history.single().orderId)
        assertEquals(OrderHistory.OrderStatus.PENDING, history.single().status)

        // Check in at the grill: the order is released and history shows it checked in
        viewModel.checkinOrder(orderId)
        assertNotNull(await { viewModel.checkinResponseLiveData.value })
        // Polls until the reloaded history's only order has the checked-in status.
        assertNotNull(await { CommerceRepository.orderHistoryListLiveData.value?.singleOrNull()?.takeIf { it.status == OrderHistory.OrderStatus.CHECKED_IN } })
    }

    /** A bundle item's customize screen shows its required-choice error once, not again when the screen resumes. */
    @Test
    fun theRequiredChoiceErrorShowsOnceAcrossAResume() {
        // Launched with the intent from openMenu, so the activity starts with the grill's menu.
        val controller = Robolectric.buildActivity(FoodAndBevActivity::class.java, openMenu()).setup()
        val food = controller.get()
        // commitNow attaches the fragment at once, so it is already observing before the actions
        // below run.
        food.supportFragmentManager.beginTransaction()
            .add(R.id.food_bev_fragment_container, BundleCustomizeItemFragment.newInstance()).commitNow()
        // The activity-scoped instance, which survives the pause and resume below.
        val customize = ViewModelProvider(food).get(BundleCustomizeViewModel::class.java)
        // The burger's size is left unchosen, so saving the customization must raise the
        // required-choice error.
        customize.customizeBundleItemTapped(BundleCustomizeWrapper("side", 0, product(FoodAndBeverageViewModel(application), "burger")))
        // The shown-dialog list can hold dialogs from earlier tests, so counts are compared with
        // this starting size.
        val before = ShadowDialog.getShownDialogs().size
        // Saving with the required choice missing must add exactly one dialog.
        customize.resolveAction(BundleSaveCustomizationsButtonPressed)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)

        // Pausing and resuming makes observers active again. If the error event were handed out a
        // second time, another dialog would appear and the count would be before + 2.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aBundleNeedsEverySlotAndIsPricedWithItsUpsell() {
        openMenu()
        val viewModel = FoodAndBeverageViewModel(application)
        val bundles = BundleViewModel()
        // The combo is listed among the category's products, so product finds it by id.
        bundles.buildMealComboTapped(product(viewModel, "combo"))
        // Adding with the side slot empty emits nothing. Instead, the detail screen state gets a
        // single empty-slot error item.
        bundles.resolveAction(BundleAddToOrderButtonPressed)
        assertNull(bundles.addBundleToCartLiveData.value)
        val state = bundles.bundleDetailScreenStateLiveData.value as BundleDetailScreenActiveState
        val empty = state.bundleDetailScreenData.getSectionList().filterIsInstance<BundleEmptyErrorItem>().single()

        // The error item's overlay carries the side group; marking fries selected and saving fills
        // the slot.
        val wrapper: BundleBuilderOverlayWrapper = empty.overlayWrapper
        wrapper.bundleProductGroup.products!!.first { it.id == "fries" }.selected = true
        bundles.resolveAction(SaveBundleSelectedItem(wrapper))
        bundles.resolveAction(BundleAddToOrderButtonPressed)
        // With every slot filled, the same add action now emits the built bundle.
        val built = bundles.addBundleToCartLiveData.value.content()!!

        viewModel.addProductToCart(built, false)
        viewModel.createFoodAndBevOrder()
        assertEquals(true, await { viewModel.foodAndBevOrderCreated.value }.content())
        // Combo 12 + fries upsell 1 = 13.
        assertEquals(13.0, Cart.orderResponse!!.orderSubtotal!!, 0.001)
    }

    @Test
    fun aPassDiscountIsAppliedToTheOrder() {
        openMenu()
        val viewModel = FoodAndBeverageViewModel(application)
        // One fries at 3, so the order's subtotal starts at 3.
        viewModel.addProductToCart(product(viewModel, "fries"), false)
        viewModel.createFoodAndBevOrder()
        assertEquals(true, await { viewModel.foodAndBevOrderCreated.value }.content())

        val discounts = FoodAndBevDiscountsViewModel(application)
        // An unknown pass code must report a failure before the valid code is tried.
        discounts.getSeasonPassDiscounts("NO-SUCH-PASS")
        assertNotNull(await { discounts.findSeasonPassFailureLiveData.value })
        discounts.getSeasonPassDiscounts("PASS-123")
        // PASS-123 offers the single 10% pass discount; it is selected before the order is
        // updated.
        val offered = await { discounts.passDiscountsLiveData.value }.content()!!
        offered.single().isSelected = true
        // Sends the selected discounts and waits for the repriced order in updateOrderStatus.
        discounts.updateOrderWithDiscount()
        val status = await { discounts.updateOrderStatus.value }.content()!!
        assertTrue(status.isSuccessful)
        assertEquals("Pass 10%", status.discountsApplied!!.single().displayName)
        // 3 − 10% = 2.7.
        assertEquals(2.7, Cart.orderResponse!!.orderSubtotal!!, 0.001)
    }

    @Test
    fun paymentThatWasNotMadeIsRefusedAndAGuestWithAPendingOrderCannotOrderAgain() {
        openMenu()
        val viewModel = FoodAndBeverageViewModel(application)
        viewModel.addProductToCart(product(viewModel, "fries"), false)
        viewModel.createFoodAndBevOrder()
        // Only waits for the order to exist; creation itself is checked in other tests.
        await { viewModel.foodAndBevOrderCreated.value }

        // No card was taken (no BrainTree nonce): nothing is submitted
        viewModel.billingSubmitOrderPaymentProcessor("guest@example.com", "Guest")
        // Kept so the next failure can be told apart from this one by identity.
        val noCard = await { viewModel.submitOrderFailure.value }
        assertNotNull(noCard)
        // An accesso Pay return whose payment the server does not know is refused
        runBlocking { viewModel.useAuthIdToSubmitOrder("auth-1") }
        // Waits for a new failure object, not the one already recorded.
        assertNotNull(await { viewModel.submitOrderFailure.value?.takeIf { it !== noCard } })
        // Neither refused payment empties the cart, so the order can still be submitted below.
        assertFalse(Cart.isEmpty())

        viewModel.billingSubmitOrderTapped("guest@example.com", "Guest", DropOffZoneDataWrapper("", null, "", NoDropOffZones))
        assertNotNull(await { viewModel.billingSubmitOrderSuccessLiveData.value })
        // Once this guest has a submitted order, the check for multiple orders reports false.
        assertFalse(runBlocking { getMultipleOrdersSupported() })
    }

    @Test
    fun anItemCannotBeAddedWhileOrderingIsClosed() {
        // Rewrites setUp's open window before the menu is loaded: not ready, with one create-order
        // window from 11:00 to 15:00 on every day.
        write("app/venues/TE2_PARK/places/$place/order-window.json", """{"ready":false,
            "allOrderingWindows":[{"orderOperation":"CREATE_ORDER","days":["MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY","SUNDAY"],"begins":"11:00","ends":"15:00"}]}""")
        openMenu()
        val viewModel = FoodAndBeverageViewModel(application)
        // The hours check needs the windows loaded first, so the test waits for the response.
        await { viewModel.apiOrderWindowsResponseLiveData.value }
        viewModel.checkIsMenuHoursOpen(product(viewModel, "fries"))
        // The closed event's content is a pair whose first value is the message; it must name the
        // window's hours.
        val closed = viewModel.menuClosedLiveData.value.content()!!.first
        assertTrue(closed!!.contains("11:00 - 15:00"))
    }
}
