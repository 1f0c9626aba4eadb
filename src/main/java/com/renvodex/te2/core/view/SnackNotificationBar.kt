/*
 * Wraps Material snackbars so a caller shows notifications by content and gets one pair of shown
 * and dismissed callbacks for every bar. Each public show builds a snackbar and hands it to the
 * private show. The private show dismisses the previous bar, records the new one and attaches the
 * callbacks before showing it. The snackBar field is the only shared state; dismiss reads it, and
 * it is cleared when its own bar goes.
 */
package com.renvodex.te2.core.view

import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * An in-app notification shown as a snackbar at the bottom of the given container: a message
 * with an action, a plain message, or a tooltip that stays until it is closed. Only one is
 * shown at a time; showing another replaces it.
 *
 * @param onShown called with the snackbar once it is on screen.
 * @param onDismissed called once it has gone, however it was dismissed.
 */
class SnackNotificationBar(
    private val onShown: (Snackbar) -> Unit = {},
    private val onDismissed: () -> Unit = {}
) {

    // Null when nothing is showing or the last bar has already gone.
    private var snackBar: Snackbar? = null

    /**
     * Stays until the action is tapped or [dismiss] is called. Without a message, the label is
     * shown as the message.
     */
    fun show(container: ViewGroup, message: String?, actionLabel: String, action: () -> Unit) {
        show(Snackbar.make(container, message ?: actionLabel, Snackbar.LENGTH_INDEFINITE)
            .setAction(actionLabel) { action() })
    }

    /**
     * A message shows for a while; a tooltip stays until its OK is tapped.
     */
    fun show(container: ViewGroup, message: String? = null, toolTip: String? = null) {
        // A tooltip takes precedence over a message; when both are null or empty nothing is shown
        // and any current bar stays.
        if (!toolTip.isNullOrEmpty()) {
            show(Snackbar.make(container, toolTip, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok) { dismiss() })
        } else if (!message.isNullOrEmpty()) {
            show(Snackbar.make(container, message, Snackbar.LENGTH_LONG))
        }
    }

    fun dismiss() {
        snackBar?.dismiss()
    }

    private fun show(newSnackBar: Snackbar) {
        // The old bar's dismissed callback still fires, so onDismissed runs for it too.
        snackBar?.dismiss()
        snackBar = newSnackBar
        newSnackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onShown(transientBottomBar: Snackbar) {
                this@SnackNotificationBar.onShown(transientBottomBar)
            }

            override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                // A replaced bar reports its dismissal after the field already holds the new bar;
                // the identity check keeps it from clearing that newer one.
                if (snackBar === transientBottomBar) snackBar = null
                this@SnackNotificationBar.onDismissed()
            }
        })
        newSnackBar.show()
    }
}
