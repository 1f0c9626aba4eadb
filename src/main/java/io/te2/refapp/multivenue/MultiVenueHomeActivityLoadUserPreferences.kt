/*
 * Loads the customer's screen flows from the user preferences repository and logs the outcome; any
 * Exception is caught and logged instead of reaching the caller.
 */
package io.te2.refapp.multivenue

import android.util.Log

import te2.io.userpreferences.UserPreferencesRepository

internal suspend fun fetchUserPreferencesCustomerData() {
    try {
        UserPreferencesRepository.getScreenFlowsByCustomerAsync()
        Log.d("MultiVenueHomeActivity", "user preferences successfully loaded customer screenFlows")
    }
    catch (multiVenueHomeActivityScreenFlowException: Exception) {
        multiVenueHomeActivityScreenFlowException.printStackTrace()
        Log.d("MultiVenueHomeActivity", "user preferences failed to load")
    }
}
