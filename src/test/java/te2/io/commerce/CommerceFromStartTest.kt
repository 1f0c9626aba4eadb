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
import org.junit.AfterClass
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

/** COM jobs from the start: the Order tab's store and choosing a menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RefApplication::class)
class CommerceFromStartTest {

    private fun texts(activity: Activity) = AppStart.visibleTexts(activity)

    private fun openStore(): NavigationActivity {
        // The device is online: the menu worker waits for a validated network
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        val activity = AppStart.startApp() as NavigationActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_nav_commerce
        idleMainUntil { "Day Ticket" in texts(activity) && activity.findViewById<View>(R.id.order_tv_cta) != null }
        return activity
    }

    private fun chooseMenu(): NavigationActivity = openStore().also { activity ->
        activity.findViewById<View>(R.id.food_and_bev_order_dining_list_layout).performClick()
        idleMainUntil { "Lakeside Cafe" in texts(activity) }
    }

    /** COM-1: the Order tab shows the venue's product groups (not plain products) and the order-food card. */
    @Test
    fun theOrderTabShowsTheStoresProductsAndTheOrderFoodCard() {
        val activity = openStore()
        val shown = texts(activity)
        assertTrue(shown.toString(), shown.containsAll(listOf("Day Ticket", "Season Pass")))
        assertFalse(shown.toString(), "Parking" in shown)
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/products"))
        assertTrue(activity.findViewById<View>(R.id.order_tv_cta).isShown)
    }

    /** COM-2: the order-food card opens the menu chooser with the venue's POI menus from the server. */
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

    /** COM-4: choosing a POI menu loads it from the server and opens it in FoodAndBevActivity. */
    @Test
    fun choosingAMenuOpensItsItems() {
        val activity = chooseMenu()
        tap(activity, "Lakeside Cafe")
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val food = AppStart.follow(activity)
        idleMainUntil { "Garden Salad" in texts(food) }
        assertTrue(food is FoodAndBevActivity)
        assertTrue(texts(food).toString(), texts(food).containsAll(listOf("Lakeside Burger", "$12.50", "Lemonade")))
        assertTrue(server.log.contains("GET /app/venues/TE2_PARK/places/cafe-1/menus/menu-1"))
    }

    companion object {
        lateinit var server: StubServer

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
