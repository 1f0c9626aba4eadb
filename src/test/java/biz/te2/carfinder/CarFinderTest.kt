/*
 * Drives the car finder's presenter and interactor against Robolectric's shadow LocationManager
 * and the preferences file named by CarFinderFragment.TAG. Each map call of the view is logged as
 * a string in shown, so whole call sequences can be compared. Every presenter() call builds a
 * fresh presenter and interactor over the same preferences, so a second instance stands for a
 * later visit that must read what the first one saved. The first test saves from a last known fix,
 * reopens and then changes the spot. The second saves with no fix and expects the save to wait for
 * the next simulated location.
 */
package biz.te2.carfinder

import android.content.Context
import android.location.Location
import android.location.LocationManager
import biz.te2.carfinder.fragments.CarFinderFragment
import biz.te2.carfinder.models.ParkingLocation
import biz.te2.carfinder.ui.mvp.interactors.CarFinderInteractorImpl
import biz.te2.carfinder.ui.mvp.presenters.CarFinderPresenterImpl
import biz.te2.carfinder.views.CarFinderView
import com.google.android.gms.maps.model.LatLng
import com.renvodex.te2.core.carfinder.CarFinderListener
import io.te2.refapp.user.CarfinderUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The car finder's presenter and interactor as CarFinderFragment joins them (its preferences file,
 * the device's LocationManager), with the map's part recorded since Robolectric draws no Google map:
 * save the spot from the device position, show it again on the next visit, clear it on change.
 */
@RunWith(RobolectricTestRunner::class)
class CarFinderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ordered log of view calls, compared as a whole list, so both the order and the number of
     * calls matter; coordinates use Kotlin's Double toString, giving entries such as "marker
     * 28.4,-81.5".
     */
    private val shown = mutableListOf<String>()
    private val view = object : CarFinderView {
        override fun showCarMarker(location: LatLng) { shown += "marker ${location.latitude},${location.longitude}" }
        override fun clearMarkers() { shown += "clear" }
        override fun moveMapToLocations(vararg locations: LatLng) { shown += "move ${locations.size}" }
        override fun showSavedLocationText(carLocation: ParkingLocation) { shown += "saved" }
        override fun showSaveLocationButton() { shown += "save button" }
    }
    /**
     * All host callbacks are ignored except showBottomNavigation, whose last value is kept; null
     * means it was never called.
     */
    private val host = object : CarFinderListener {
        var bottomNavigation: Boolean? = null
        override fun showBottomNavigation(show: Boolean) { bottomNavigation = show }
        override fun onSaveLocationClicked() = Unit
        override fun onChangeLocationClicked() = Unit
        override fun onLocationViewed() = Unit
        override fun onDirectionsClicked() = Unit
    }

    /**
     * Every instance reads and writes the same preferences file, which is what lets a new
     * presenter find a spot saved by an earlier one; the interactor's third argument is passed as
     * null.
     */
    private fun presenter() = CarFinderPresenterImpl(host, view,
            CarFinderInteractorImpl(app, app.getSharedPreferences(CarFinderFragment.TAG, Context.MODE_PRIVATE), null))

    @Test
    fun savesTheSpotShowsItAgainAndClearsItOnChange() {
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The provider must be enabled and hold a last known fix for a save to use the device
        // position at once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 28.4
            longitude = -81.5
            time = System.currentTimeMillis()
        })

        // With nothing stored, init only offers the save button and draws no marker.
        presenter().init()
        assertEquals(listOf("save button"), shown)
        assertFalse(CarfinderUtils.hasCarLocation(app))

        presenter().onSaveLocationClicked()
        // Saving appends, after the earlier entry, a clear, one marker at the fix, a move to that
        // single point and the saved text, and shows the bottom navigation.
        assertEquals(listOf("save button", "clear", "marker 28.4,-81.5", "move 1", "saved"), shown)
        assertEquals(true, host.bottomNavigation)
        assertTrue(CarfinderUtils.hasCarLocation(app))

        shown.clear()
        // A new presenter reads the spot back from preferences, so its init shows the spot and not
        // the save button.
        val next = presenter()
        next.init()
        assertEquals(listOf("clear", "marker 28.4,-81.5", "move 1", "saved"), shown)

        next.onChangeLocationClicked()
        assertFalse(CarfinderUtils.hasCarLocation(app))
    }

    @Test
    fun withoutAKnownPositionTheNextFixIsSaved() {
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        // With no last known fix, the save draws nothing and stores nothing until a location
        // arrives.
        presenter().onSaveLocationClicked()
        assertEquals(emptyList<String>(), shown)
        assertFalse(CarfinderUtils.hasCarLocation(app))

        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 28.5
            longitude = -81.4
        })
        // The simulated fix is delivered through the paused main looper, so the looper must be
        // idled before the view log changes.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("clear", "marker 28.5,-81.4", "move 1", "saved"), shown)
        assertTrue(CarfinderUtils.hasCarLocation(app))
    }
}
