/*
 * Checks whether GPS or network location is enabled. It can also show a dialog whose OK button
 * opens the system location settings screen.
 */
package biz.te2.carfinder.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import biz.te2.carfinder.R

/**
 * Whether the device's location services are on, and the prompt that opens their settings.
 */
object LocationSettingsUtil {

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough, so a device with only network location on counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun displayPromptForEnablingGPS(activity: Activity?) {
        // Without an activity, no dialog is shown.
        activity ?: return
        AlertDialog.Builder(activity)
                .setMessage(R.string.gps_settings_request)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    // Nothing reports the user's choice back to the caller; both buttons end by
                    // dismissing the dialog.
                    dialog.dismiss()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }
}
