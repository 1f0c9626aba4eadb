package te2.io.commerce

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.livedata.Event

/**
 * What the commerce screens report: each report posts a one-shot Event that the app's analytics
 * observes.
 */
object CommerceAnalytics {

    private val reportOrderNowScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderNowScreenDisplayedLiveData: LiveData<Event<Unit>> = reportOrderNowScreenDisplayedMutableLiveData

    private val reportMenuSelectionScreenDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportMenuSelectionScreenDisplayedLiveData: LiveData<Event<Unit>> = reportMenuSelectionScreenDisplayedMutableLiveData

    private val reportOrderNowCardIsDisplayedMutableLiveData = MutableLiveData<Event<Unit>>()
    val reportOrderNowCardIsDisplayed: LiveData<Event<Unit>> = reportOrderNowCardIsDisplayedMutableLiveData

    fun reportOrderNowScreenDisplayed() = reportOrderNowScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportMenuSelectionScreenDisplayed() = reportMenuSelectionScreenDisplayedMutableLiveData.postValue(Event(Unit))

    fun reportOrderNowCardIsDisplayed() = reportOrderNowCardIsDisplayedMutableLiveData.postValue(Event(Unit))
}
