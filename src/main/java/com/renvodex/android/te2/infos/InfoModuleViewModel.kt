/*
 * Holds the info module's screen state in LiveData that callers see as read-only and the view
 * model writes by casting back to MutableLiveData. Categories load lazily when the first observer
 * becomes active, through the module's data provider. A picked link is published at once and its
 * details are fetched afterwards. Both fetches run on viewModelScope, so they end when the view
 * model is cleared.
 */
package com.renvodex.android.te2.infos

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoLinkData
import com.renvodex.te2.core.model.Link
import kotlinx.coroutines.launch

/**
 * The info module's state: the venue's categories (loaded when first observed, null when loading
 * failed), the link picked and its details once fetched, and the list page views.
 */
class InfoModuleViewModel : ViewModel() {

    /**
     * This is a getter, so each use reads the provider currently on InfoModule.instance rather
     * than one captured at construction.
     */
    private val infoDataProvider get() = InfoModule.instance.infoDataProvider

    val infoCategoriesLiveData: LiveData<List<InfoCategory>?> = object : MutableLiveData<List<InfoCategory>?>() {
        private var loading = false

        override fun onActive() {
            // Skips loading while a fetch runs or once categories are present. After a failure the
            // value is null, so the next time an observer becomes active the fetch is tried again.
            if (loading || value != null) return
            loading = true
            viewModelScope.launch {
                value = try {
                    infoDataProvider.fetchCategories()
                } catch (e: Exception) {
                    // Any exception becomes null, which observers of the categories take as a
                    // loading failure.
                    null
                }
                loading = false
            }
        }
    }

    val onInfoLinkSelectedLiveData: LiveData<InfoLinkData?> = MutableLiveData()
    val linkSelectedLiveData: LiveData<Link?> = MutableLiveData()
    val loadingErrorLiveData: LiveData<Boolean> = MutableLiveData()
    val infoListPageViewedLiveData: LiveData<Boolean>? = MutableLiveData()

    fun onInfoLinkSelected(infoLinkData: InfoLinkData) {
        (onInfoLinkSelectedLiveData as MutableLiveData).value = infoLinkData
        // The selection is already published above, so observers can react before the details
        // arrive. linkSelectedLiveData gets null if the fetch throws.
        viewModelScope.launch {
            (linkSelectedLiveData as MutableLiveData).value = try {
                infoDataProvider.fetchLinkDetails(infoLinkData)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun showLoadingError() {
        (loadingErrorLiveData as MutableLiveData).value = true
    }

    fun infoListPageViewed() {
        (infoListPageViewedLiveData as MutableLiveData).value = true
    }
}
