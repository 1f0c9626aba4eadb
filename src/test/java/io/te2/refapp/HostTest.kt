/*
 * Checks ConnectivitySnackBar in a bare Robolectric Activity. The app's AppTheme is applied, a
 * FrameLayout becomes the content root, and the snackbar is shown from it. After the main looper
 * is idled, the app's dismiss button carries the dismiss string, Material's own snackbar text is
 * not visible, and a click runs the callback that was passed in.
 */
package io.te2.refapp

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import io.te2.refapp.connectivity.ConnectivitySnackBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HostTest {
    /** The app's layout, inflated with a library (Material) theme through the project's R, inside a Material snackbar. */
    @Test
    fun connectivitySnackBarShowsTheLayoutAndItsDismissCallsBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The theme is set before any view is inflated, so the Material views resolve their theme
        // attributes from it.
        activity.setTheme(R.style.AppTheme)
        val root = FrameLayout(activity)
        activity.setContentView(root)
        var dismissed = false

        ConnectivitySnackBar.showConnectivityErrorMessage(activity, root) { dismissed = true }
        // Runs what showing the snackbar posted to the main looper before the views are looked up.
        ShadowLooper.idleMainLooper()

        // Searched from rootView, because the snackbar is attached to a parent found from root
        // rather than only under root itself.
        val button = root.rootView.findViewById<Button>(R.id.connectivity_snackbar_dismiss_button)
        assertEquals(activity.getString(R.string.dissmiss_button), button.text.toString())
        // The app's layout takes the place of the default message, so Material's text view is left
        // hidden.
        assertTrue(root.rootView.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_text).visibility != android.view.View.VISIBLE)
        button.performClick()
        assertTrue(dismissed)
    }
}
