/*
 * Reports whether the device has an active, connected network, using the deprecated NetworkInfo
 * API. It gives false when the connectivity service or an active network is absent.
 */
package com.renvodex.te2.core.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

object Utils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(application: Application): Boolean {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
