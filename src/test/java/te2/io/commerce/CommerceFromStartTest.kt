package te2.io.commerce

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodex.android.te2.idleMainUntil
import io.te2.refapp.AppStart
import io.te2.refapp.NavigationActivity
import io.te2.refapp.R
import io.te2.refapp.RefApplication
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import stubserver.StubServer
import te2.io.commerce.foodandbeverage.activity.FoodAndBevActivity
import te2.io.commerce.fragment.ChooseMenuFragment

/** Commerce from the start: the Order tab's store, a menu, adding to the order, cart and discount, pay and check in, order history, the home banner. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class CommerceFromStartTest {

    private fun texts(activity: Activity) = AppStart.visibleTexts(activity)

    private val opened = mutableListOf<Activity>()
    private var signInAs: String? = null

    /**
     * CommerceRepository, a process-wide object, keeps the preference stores of the first test's app (menu fetch
     * times, the order for the home banner): a fresh process starts with them empty.
     */
    private fun forgetCommerceState() {
        fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        (CommerceRepository.field("sharedPreferences") as android.content.SharedPreferences).edit().clear().commit()
        val store = CommerceRepository.field("sharedPreferencesCoroutine")
        ((store.field("sharedPreferences\$delegate") as Lazy<*>).value as android.content.SharedPreferences).edit().clear().commit()
    }

    /** Each test starts as a fresh install, with an empty cart (an order left pending would block a guest's next one). */
    @After
    fun endProcess() {
        forgetCommerceState()
        AppStart.endProcess(*opened.filter { !it.isDestroyed }.toTypedArray())
        Cart.clear()
    }

    private fun openStore(): NavigationActivity {
        // The device is online: the menu worker waits for a validated network
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val activity = AppStart.startApp() as NavigationActivity
        nav = activity
        signInAs?.let { signIn(activity, it) }
        opened += activity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_commerce
        idleMainUntil { "Day Ticket" in texts(activity) && activity.findViewById<View>(R.id.order_tv_cta) != null }
        return activity
    }

    /** Me tab → Sign in → the form: the guest signs in as [email], and waits for the order history that signing in refetches. */
    private fun signIn(activity: NavigationActivity, email: String) {
        val before = server.log.size
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_user
        idleMainUntil { activity.findViewById<View>(R.id.sign_in_button)?.isShown == true }
        activity.findViewById<View>(R.id.sign_in_button).performClick()
        val form = AppStart.follow(activity).also { opened += it }
        form.view<android.widget.EditText>(R.id.sign_in_email_edit_text).setText(email)
        form.view<android.widget.EditText>(R.id.sign_in_password_edit_text).setText("Secret#123")
        form.view<View>(R.id.sign_in_button).performClick()
        idleMainUntil { form.isFinishing && server.log.drop(before).any { it.startsWith("GET /app/orders") } }
    }

    private fun chooseMenu(): NavigationActivity = openStore().also { activity ->
        activity.findViewById<View>(R.id.food_and_bev_order_dining_list_layout).performClick()
        idleMainUntil { "Lakeside Cafe" in texts(activity) }
    }

    /** The Order tab shows the venue's product groups (not plain products) and the order-food card. */
    @Test
    fun theOrderTabShowsTheStoresProductsAndTheOrderFoodCard() {
        val activity = openStore()
        val shown = texts(activity)
        assertTrue(shown.toString(), shown.containsAll(listOf("Day Ticket", "Season Pass")))
        assertFalse(shown.toString(), "Parking" in shown)
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/products"))
        assertTrue(activity.findViewById<View>(R.id.order_tv_cta).isShown)
    }

    /** The order-food card opens the menu chooser with the venue's POI menus from the server. */
    @Test
    fun theOrderFoodCardListsThePlacesMenus() {
        val activity = chooseMenu()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ChooseMenuFragment)
        assertTrue(texts(activity).toString(), "Lakeside Cafe" in texts(activity))
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/poi-menus"))
    }

    /** Taps the clickable view around the first visible text [text]. */
    private fun tap(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is android.widget.TextView && view.text?.toString() == text -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(activity.window.decorView)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** Choosing a POI menu loads it from the server and opens it in FoodAndBevActivity. */
    @Test
    fun choosingAMenuOpensItsItems() {
        val food = openMenu()
        assertTrue(texts(food).toString(), texts(food).containsAll(listOf("Lakeside Burger", "$12.50", "Lemonade")))
        // the category's label heads its items, besides naming its tab
        assertEquals(texts(food).toString(), 2, texts(food).count { it == "Mains" })
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/places/cafe-1/menus/menu-1"))
    }

    /** A menu whose first product names no currency still opens with its items. */
    @Test
    fun aMenuWithoutACurrencyStillOpens() {
        val menu = "app/venues/TE2_PARK/places/cafe-1/menus/menu-1"
        val stored = server.read(menu)!!
        server.write(menu, server.dataFile("$menu.json")!!.readText().replaceFirst("\"currency\": \"USD\", ", ""))
        try {
            val food = openMenu()
            assertTrue(texts(food).toString(), texts(food).containsAll(listOf("Lakeside Burger", "Lemonade")))
        } finally {
            server.write(menu, stored)
        }
    }

    private fun openMenu(): FoodAndBevActivity {
        val activity = chooseMenu()
        tap(activity, "Lakeside Cafe")
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Skips what else the process started meanwhile, up to the menu the tap opens
        while (shadowOf(activity).peekNextStartedActivity().let { it != null && it.component?.className != FoodAndBevActivity::class.java.name })
            System.err.println("skipped " + shadowOf(activity).nextStartedActivity)
        return (AppStart.follow(activity) as FoodAndBevActivity).also { food -> opened += food; idleMainUntil { "Garden Salad" in texts(food) } }
    }

    /** A product row opens its footer; its add button puts the product in the order. */
    @Test
    fun addingAProductChangesTheOrder() {
        val food = openMenu()
        AppStart.tap(food, "Lemonade")
        idleMainUntil { "Add to order" in texts(food) }
        AppStart.tap(food, "Add to order")
        idleMainUntil { "1 item" in texts(food) }
        assertTrue(texts(food).toString(), "1 item" in texts(food))
        assertTrue(Cart.itemCount == 1)
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    /** Menu → Lemonade (the Drinks page, whose row has room to open below it) → Add to order → Continue: the cart's order is created on the server and the cart opens. */
    private fun orderALemonade(): FoodAndBevActivity = openMenu().also { food ->
        AppStart.tap(food, "Lemonade")
        idleMainUntil { "Add to order" in texts(food) }
        AppStart.tap(food, "Add to order")
        food.view<View>(R.id.buttonContinue).performClick()
        idleMainUntil { "Your order" in texts(food) && server.log.any { it.startsWith("POST /app/orders ") } && "$4.00" in texts(food) }
    }

    /** The cart shows the server's order; a guest with no pass stored types a pass's quick code, which finds its discount, which lowers the total. */
    @Test
    fun theCartShowsTheOrderAndAPassDiscountLowersItsTotal() {
        val food = orderALemonade()
        assertTrue(texts(food).toString(), "Lemonade" in texts(food))
        assertTrue(server.log.toString(), server.log.any { it.startsWith("POST /app/orders ") && it.contains("p-lemonade") })
        food.view<androidx.recyclerview.widget.RecyclerView>(R.id.order_detail_recycler_view).run { scrollToPosition(adapter!!.itemCount - 1) }
        idleMainUntil { food.findViewById<View>(R.id.discount_layout)?.isShown == true }
        food.view<View>(R.id.discount_layout).performClick()
        // No pass stored: the pass list hides, the add-a-pass text and the code field stay
        AppStart.waitForText(food, food.getString(R.string.food_and_bev_discount_add_new_pass_description))
        val code = food.view<android.widget.EditText>(R.id.discounts_season_pass_code_edit_text)
        assertTrue(code.isShown)
        code.setText("PASS1234")
        AppStart.tap(food, "Find discounts")
        AppStart.waitForText(food, "Season pass 10% off")
        // The one discount offered is chosen already
        food.view<View>(R.id.food_and_bev_apply_discounts_button).performClick()
        AppStart.waitForText(food, "$3.85")
        assertTrue(texts(food).toString(), "-$0.40" in texts(food))
        assertTrue(server.log.toString(), server.log.any { it.startsWith("PUT /app/orders/") && it.contains("d-pass-10") })
    }

    /** Cart → Checkout → billing name and email → Submit: the order is submitted unpaid-token free (NO_TOKEN) and complete. */
    private fun payForALemonade(): FoodAndBevActivity = orderALemonade().also { food ->
        food.view<View>(R.id.food_and_bev_checkout_button).performClick()
        idleMainUntil { food.findViewById<View>(R.id.food_and_bev_last_name_edit_text)?.isShown == true }
        food.view<android.widget.EditText>(R.id.food_and_bev_last_name_edit_text).setText("Lee")
        food.view<android.widget.EditText>(R.id.food_and_bev_email_edit_text).setText("lee@example.com")
        food.view<View>(R.id.food_and_bev_submit_order_button).performClick()
        idleMainUntil { food.findViewById<View>(R.id.next_steps_check_in_cta_button)?.isShown == true }
    }

    /** Billing info and submit send the order; the order complete screen checks it in. */
    @Test
    fun payingSubmitsTheOrderAndCheckingInReleasesIt() {
        val food = payForALemonade()
        assertTrue(server.log.toString(), server.log.any { it.matches(Regex("POST /app/orders/order-\\d+/submit .*NO_TOKEN.*")) })
        food.view<View>(R.id.next_steps_check_in_cta_button).performClick()
        idleMainUntil { server.log.any { it.contains("/checkin") } }
        assertTrue(server.log.toString(), server.log.any { it.matches(Regex("POST /app/orders/order-\\d+/checkin .*")) })
        idleMainUntil { food.findViewById<View>(R.id.next_steps_check_in_cta_button)?.isShown != true }
        assertTrue(Cart.isEmpty())
    }

    /** Back on home after ordering as a guest, the banner says the order is being prepared. */
    @Test
    fun theHomeBannerShowsThePendingOrder() {
        val food = payForALemonade()
        AppStart.close(food)
        // The guest comes back to the app's main screen and its home tab
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(nav); callActivityOnStop(nav); callActivityOnRestart(nav); callActivityOnStart(nav); callActivityOnResume(nav)
        }
        nav.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_home
        idleMainUntil { "Your order from Lakeside Cafe is being prepared." in texts(nav) }
        assertTrue(texts(nav).toString(), "Your order from Lakeside Cafe is being prepared." in texts(nav))
        AppStart.tap(nav, "Your order from Lakeside Cafe is being prepared.")
        assertTrue(shadowOf(nav).peekNextStartedActivity()?.component?.className == FoodAndBevActivity::class.java.name)
    }

    /** Signing in refetches the order history; a paid order then reaches the Me tab's order history (the worker's fetch); its row opens the order. */
    @Test
    fun aPaidOrderShowsInTheMeTabsOrderHistory() {
        signInAs = "pat@example.com"
        val start = server.log.size
        val food = payForALemonade()
        val since = server.log.drop(start)
        assertTrue(since.toString(), since.indexOfFirst { it.startsWith("GET /app/orders") } in 0 until since.indexOfFirst { it.startsWith("POST /app/orders ") })
        AppStart.close(food)
        val tabs = nav.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        tabs.selectedItemId = R.id.action_nav_home
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        tabs.selectedItemId = R.id.action_nav_user
        idleMainUntil { "Hi, Pat" in texts(nav).joinToString() }
        val plugins = nav.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.plugin_recycler_view)
        for (i in 0 until plugins.adapter!!.itemCount) {
            if ("Pending" in texts(nav)) break
            plugins.scrollToPosition(i)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        }
        idleMainUntil { "Pending" in texts(nav) }
        assertTrue(texts(nav).toString(), "Pending" in texts(nav))
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /app/orders") })
        AppStart.tap(nav, "Pending")
        idleMainUntil { shadowOf(nav).peekNextStartedActivity() != null }
        assertTrue(shadowOf(nav).peekNextStartedActivity()?.component?.className == FoodAndBevActivity::class.java.name)
    }

    companion object {
        lateinit var server: StubServer
        lateinit var nav: NavigationActivity

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppStart.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = AppStart.stopServer()
    }
}
