/*
 * Checks sign-in without blocking, then either opens the live map with tracking turned off by the
 * false argument or shows a dismiss-only sign-in alert.
 */
package io.te2.refapp

import androidx.appcompat.app.AlertDialog

import io.te2.defaults.BaseApplication

internal suspend fun NavigationActivity.checkLiveTrackingAuth() {
    val signedIn = BaseApplication.getInstance().authManager.isUserSignedInAsync()
    if (signedIn)
        showLiveMapAndTracking(false)
    else
        AlertDialog.Builder(this)
                .setMessage(R.string.home_wl_live_tracking_unauth_alert_subtitle)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
}
