/*
 * A lazily created, process-wide repository that keeps one NetworkDetailsLiveData only weakly,
 * returning it while something else still holds it and building a new one otherwise.
 */
package com.renvodex.android.te2.tracker.system.network

import android.content.Context
import java.lang.ref.WeakReference

class NetworkDetailsRepository private constructor() {

    private var mNetworkDetailsLiveDataWeakReference: WeakReference<NetworkDetailsLiveData>? = null

    /**
     * The context is used only when a new LiveData has to be built.
     */
    fun getNetworkDetailsLiveData(context: Context): NetworkDetailsLiveData {
        var networkDetailsLiveData: NetworkDetailsLiveData? = mNetworkDetailsLiveDataWeakReference?.get()
        if (networkDetailsLiveData == null) {
            mNetworkDetailsLiveDataWeakReference = WeakReference(NetworkDetailsLiveData(context))
            networkDetailsLiveData = mNetworkDetailsLiveDataWeakReference?.get()
        }

        return networkDetailsLiveData!!
    }

    companion object {

        val instance by lazy {
            NetworkDetailsRepository()
        }
    }
}
