/*
 * Keeps observers told of connectivity. Becoming active registers a receiver for connectivity
 * broadcasts and computes a first value. Each broadcast recomputes the value through update, and
 * becoming inactive unregisters the receiver.
 */
package com.renvodex.android.te2.tracker.system.network

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

/**
 * Network details of the device, read again on each connectivity broadcast while observed.
 */
class NetworkDetailsLiveData(context: Context) : LiveData<NetworkDetails>() {

    /**
     * Registration in onActive and removal in onInactive both go through this one context.
     */
    private val context: Context = context.applicationContext

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            update()
        }
    }

    @Suppress("DEPRECATION")
    private fun update() {
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ==
                PackageManager.PERMISSION_GRANTED
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without the permission, the ConnectivityManager is not asked and connected stays false.
        // A null active network also gives false, e.g. NetworkDetails(false, true).
        val connected = hasPermission && connectivityManager.activeNetworkInfo?.isConnected == true
        value = NetworkDetails(connected, hasPermission)
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        super.onActive()
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Sets a value at once, so a new observer need not wait for a broadcast.
        update()
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
