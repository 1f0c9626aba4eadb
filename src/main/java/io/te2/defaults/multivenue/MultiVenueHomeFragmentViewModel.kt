/*
 * Holds the multi-venue home screen's state as LiveData: a card list loaded asynchronously through
 * MultiVenueDataInteractor, plus one-shot signals raised when a card is tapped.
 * setCardInfoSelected routes a card by its type string to a venue, website, more-info or logger
 * stream. Each stream keeps a private mutable field behind a read-only getter, so only this class
 * writes values and the UI only observes. The screen-displayed signal is the exception: it is
 * wrapped in Event and never reset.
 */
package io.te2.defaults.multivenue

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.livedata.Event

import io.te2.defaults.multivenue.model.CardInfo

class MultiVenueHomeFragmentViewModel(application: Application) : AndroidViewModel(application) {


    private val _cardInfoListLiveData = MutableLiveData<List<CardInfo>>()
    val cardInfoListLiveData: LiveData<List<CardInfo>>
        get() = _cardInfoListLiveData

    private val _cardInfoSelectedLiveData = MutableLiveData<CardInfo>()
    val cardInfoSelectedLiveData: LiveData<CardInfo>
        get() = _cardInfoSelectedLiveData

    private val _onVenueSelectedLiveData = MutableLiveData<CardInfo>()
    val onVenueSelectedLiveData: LiveData<CardInfo>
        get() = _onVenueSelectedLiveData

    private val _onWebsiteSelectedLiveData = MutableLiveData<String>()
    val onWebsiteSelectedLiveData: LiveData<String>
        get() = _onWebsiteSelectedLiveData

    private val _onMoreInfoSelectedLiveData = MutableLiveData<Boolean>()
    val onMoreInfoSelectedLiveData: LiveData<Boolean>
        get() = _onMoreInfoSelectedLiveData

    private val _onMultiVenueScreenDisplayedLiveData = MutableLiveData<Event<Boolean>>()
    val onMultiVenueScreenDisplayedLiveData: LiveData<Event<Boolean>>
        get() = _onMultiVenueScreenDisplayedLiveData

    private val _onLoggerSelectedLiveData = MutableLiveData<Boolean>()
    val onLoggerSelectedLiveData: LiveData<Boolean>
        get() = _onLoggerSelectedLiveData

    // Each value is set and then cleared again, so observers react to a selection only once.
    fun setCardInfoSelected(cardInfo: CardInfo) {
        // setValue must run on the main thread and reaches active observers at once. The queued
        // postValue(null) then resets the stream, so an observer that subscribes later gets null
        // instead of an old selection. Observers must therefore accept null.
        _cardInfoSelectedLiveData.apply {
            value = cardInfo
            postValue(null)
        }
        // The match is exact and case-sensitive; any other type only updates
        // _cardInfoSelectedLiveData above.
        when (cardInfo.type) {
            "venue" -> {
                _onVenueSelectedLiveData.apply {

                    value = cardInfo
                    postValue(null)
                }
            }
            "website" -> {
                _onWebsiteSelectedLiveData.apply {
                    // Website cards send actionText as the target, while info cards below send
                    // linkText.
                    value = cardInfo.actionText
                    postValue(null)
                }
            }
            "info" -> {
                // An info card with a linkText opens it like a website; without one, the more-info
                // flag is raised instead.
                cardInfo.linkText?.let {
                    _onWebsiteSelectedLiveData.apply {
                        value = it
                        postValue(null)
                    }
                } ?: run {
                    _onMoreInfoSelectedLiveData.apply {
                        value = true
                        postValue(null)
                    }
                }
            }
            "logger" -> {
                _onLoggerSelectedLiveData.apply {
                    value = true
                    postValue(null)
                }
            }
        }
    }

    fun setMultiVenueScreenDisplayed() {
        // This value is not cleared afterwards, so it stays set for observers that subscribe
        // later.
        _onMultiVenueScreenDisplayedLiveData.value = Event(true)
    }

    /**
     * Returns nothing; the list arrives later through cardInfoListLiveData. postValue can be
     * called from whatever thread runs the callback. When onError is called, the current list is
     * left as it is.
     */
    fun getCardViewLiveData() {
        MultiVenueDataInteractor.getCardInfoList(getApplication(), object : DataCallback<List<CardInfo>> {
            override fun onData(data: List<CardInfo>) {
                _cardInfoListLiveData.postValue(data)
            }

            override fun onError(throwable: Throwable) {}
        })
    }

}
