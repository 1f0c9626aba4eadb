package com.renvodex.android.te2.tracker.system.network

/**
 * Whether the device has a connected network, and whether the app may read the network state at
 * all (ACCESS_NETWORK_STATE).
 */
data class NetworkDetails(val isConnected: Boolean, val isHasNetworkStatePermission: Boolean)
