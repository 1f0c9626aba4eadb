/*
 * Bridges a DataCallback into LiveData so the list reaches observers on the main thread.
 */
package io.te2.defaults

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Module

/**
 * Puts the brand info list, when it arrives, into the LiveData the user module observes; a failure
 * leaves it empty.
 */
class BrandInfoCallback(private val modules: MutableLiveData<List<Module>>) : DataCallback<List<Module>> {

    override fun onData(data: List<Module>) {
        // postValue may be called from any thread; only the latest queued list is delivered.
        modules.postValue(data)
    }

    override fun onError(throwable: Throwable) {
        // The LiveData is not touched.
        Log.e("BrandInfoCallback", "brand info list failed", throwable)
    }
}
