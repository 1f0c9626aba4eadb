/*
 * Derives the detail screen's header image address from a brand info; each call returns a new
 * LiveData that already holds the value and shares no state.
 */
package io.te2.defaults.multivenue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.te2.defaults.multivenue.model.BrandInfo

class MultiVenueInfoDetailFragmentViewModel : ViewModel() {

    /**
     * The address of the brand info's header image: its first image's url, or null when it has none.
     */
    fun getImageUrlLiveData(info: BrandInfo): LiveData<String?> =
        MutableLiveData(info.info.images.firstOrNull()?.url)
}
