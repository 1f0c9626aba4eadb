/*
 * Tells whether the device has an active network that is connected, using the deprecated
 * NetworkInfo API; with no ConnectivityManager the answer is false.
 */
package com.renvodex.android.te2.maps.sdk

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
