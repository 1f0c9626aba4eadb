/*
 * Each call creates a new snackbar, so two calls stack up: showing the second dismisses the first,
 * and that dismissal calls the first call's dismissed callback.
 */
package io.te2.refapp.permissions

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import io.te2.refapp.R

/**
 * Asks, in a snackbar, for location access in the background (Android Q and later). Allow calls
 * accepted; closing the snackbar in any other way calls dismissed.
 */
object BackgroundLocationPermissionsNotificationSnackBar {

    fun showIncompletePreferencesNotification(context: Context,
                                              viewToAttachTo: View,
                                              accepted: () -> Unit,
                                              dismissed: () -> Unit) {
        // LENGTH_INDEFINITE keeps the snackbar up until the user acts or something dismisses it;
        // it never times out.
        val localSnackBar = Snackbar.make(viewToAttachTo,
                context.getString(R.string.background_location_snackbar_message),
                Snackbar.LENGTH_INDEFINITE)
        localSnackBar.setAction(R.string.background_location_snackbar_allow) { accepted.invoke() }
        localSnackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                // A tap on Allow also ends in onDismissed, with DISMISS_EVENT_ACTION; skipping
                // that event keeps one tap from calling both callbacks.
                if (event != DISMISS_EVENT_ACTION) dismissed.invoke()
            }
        })
        localSnackBar.show()
    }

}
