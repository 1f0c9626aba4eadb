/*
 * Callback reporting a bad-connectivity dismissal; skipped when the connectivity view model is
 * null.
 */
package io.te2.refapp

class ConnectivityDismissedAction(private val activity: NavigationActivity) : () -> Unit {
    override fun invoke() {
        activity.connectivityViewModel?.badConnectivityDismissed()
    }
}
