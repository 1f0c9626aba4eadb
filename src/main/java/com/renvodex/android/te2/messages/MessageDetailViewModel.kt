/*
 * Supplies the message detail screen with a barcode loading flag that stays false, and with the
 * message's actions filtered through DeepLinkFactory.
 */
package com.renvodex.android.te2.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageAction

/**
 * The message detail's actions and barcode state.
 */
class MessageDetailViewModel : ViewModel() {

    // The barcode is drawn at once by BarcodeView, so it is never loading.
    private val barcodeLoadingLiveData = MutableLiveData(false)

    fun getBarcodeLoadingLiveData(): LiveData<Boolean> = barcodeLoadingLiveData

    /**
     * The message's actions without those whose app link this app cannot open; actions without an
     * app link stay.
     */
    fun filterActionsWithUnsupportedAppNavLinks(message: Message): List<MessageAction> =
            message.messageActions.orEmpty().filter { action ->
                val appNav = action.appNav
                // A null or empty appNav keeps the action without any parsing. Any other link is
                // kept unless DeepLinkFactory reports it UNSUPPORTED, and a message with null
                // actions gives an empty list.
                appNav.isNullOrEmpty() ||
                        DeepLinkFactory.createDeepLinkFromUrlString(appNav) != DeepLinkFactory.DeepLink.UNSUPPORTED
            }
}
