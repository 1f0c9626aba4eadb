package com.renvodex.android.te2.tracker.system

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.android.te2.tracker.dataprovider.DefaultTrackerDataProvider
import com.renvodex.android.te2.tracker.system.location.LocationStateLiveData
import com.renvodex.android.te2.tracker.system.network.NetworkDetails
import com.renvodex.android.te2.tracker.system.network.NetworkDetailsRepository

/**
 * The device's state as the tracker needs it: location permissions and providers, network and
 * Bluetooth. Bluetooth changes are followed while started.
 */
class SystemTracker(context: Context, private val trackerDataProvider: DefaultTrackerDataProvider) {

    private val context: Context = context.applicationContext

    var isStarted = false
        private set

    private val bluetoothStateMutableLiveData = MutableLiveData<Boolean>()
    val bluetoothStateLiveData: LiveData<Boolean> = bluetoothStateMutableLiveData

    val locationStateLiveData: LocationStateLiveData = LocationStateLiveData.getInstance(this.context)

    val networkDetailsLiveData: LiveData<NetworkDetails> =
            NetworkDetailsRepository.instance.getNetworkDetailsLiveData(this.context)

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            bluetoothStateMutableLiveData.value = isBluetoothOn
        }
    }

    val isLocationOn: Boolean
        get() = LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @Suppress("DEPRECATION")
    val isNetworkOn: Boolean
        get() = networkDetailsLiveData.value?.isConnected
                ?: (hasNetworkStatePermission() && (context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager)
                        .activeNetworkInfo?.isConnected == true)

    val isBluetoothOn: Boolean
        get() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun hasFineLocationPermission() = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCoarseLocationPermission() = granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasNetworkStatePermission() = granted(Manifest.permission.ACCESS_NETWORK_STATE)

    fun hasBluetoothPermission() = granted(Manifest.permission.BLUETOOTH)

    fun start() {
        if (!isStarted) {
            isStarted = true
            context.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        }
    }

    fun stop() {
        if (isStarted) {
            isStarted = false
            context.unregisterReceiver(bluetoothReceiver)
        }
    }

    /**
     * Hands the current Bluetooth and location states to their observers.
     */
    fun trackSystemState() {
        bluetoothStateMutableLiveData.value = isBluetoothOn
        locationStateLiveData.updateLocation(context)
    }

    private fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
