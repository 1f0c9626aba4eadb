/*
 * Shows an indefinite snackbar that swaps the standard text for a custom layout with dismiss and
 * complete buttons about unfinished user preferences. The singleton keeps only a weak reference to
 * the latest snackbar, so unShowIncompletePreferencesNotification can close it from elsewhere
 * without keeping its views alive. Each button reports the choice to UserPreferencesModule,
 * passing false for dismiss and true for complete, then closes the snackbar.
 */
package io.te2.defaults.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import te2.io.userpreferences.UserPreferencesModule

object IncompleteUserPreferencesNotificationSnackBar {

    private var snackBar: WeakReference<Snackbar>? = null

    fun showIncompletePreferencesNotification(context: Context,
                                              viewToAttachTo: View,
                                              dismissBadge: () -> Unit,
                                              completePreferencesClicked: () -> Unit) {
        // Each call replaces the stored reference, so only the most recent snackbar can be closed
        // through unShowIncompletePreferencesNotification.
        val localSnackBar = Snackbar.make(viewToAttachTo, "", Snackbar.LENGTH_INDEFINITE).also {
            snackBar = WeakReference(it)
        }
        val snackBarLayout = localSnackBar.view as Snackbar.SnackbarLayout
        // INVISIBLE hides the built-in message but still keeps its layout space.
        snackBarLayout.findViewById<TextView>(R.id.snackbar_text).visibility = View.INVISIBLE
        val customLayout = LayoutInflater.from(context).inflate(te2.io.userpreferences.R.layout.incomplete_preferences_snackbar, null)

        val dismissButton = customLayout.findViewById<Button>(te2.io.userpreferences.R.id.preferences_snackbar_dismiss_button)
        val completeButton = customLayout.findViewById<Button>(te2.io.userpreferences.R.id.preferences_snackbar_complete_button)

        dismissButton.setOnClickListener {
            UserPreferencesModule.incompleteUserPreferencesDismissed(false, context)
            dismissBadge.invoke()
            localSnackBar.dismiss()
        }

        completeButton.setOnClickListener {
            completePreferencesClicked.invoke()
            // Goes through the weak reference, while localSnackBar.dismiss below closes this
            // particular snackbar directly.
            unShowIncompletePreferencesNotification()
            UserPreferencesModule.incompleteUserPreferencesDismissed(true, context)
            localSnackBar.dismiss()
        }
        snackBarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom layout ahead of the hidden text view.
        snackBarLayout.addView(customLayout, 0)
        localSnackBar.show()
    }

    fun unShowIncompletePreferencesNotification() {
        val snackBar = snackBar?.get()
        // Does nothing once the snackbar has been collected or is no longer on screen.
        if (snackBar != null && isShowing()) {
            snackBar.dismiss()
        }
    }

    private fun isShowing(): Boolean {
        val snackBar = snackBar?.get()
        if (snackBar != null && snackBar.isShown) {
            return true
        }
        return false
    }
}
