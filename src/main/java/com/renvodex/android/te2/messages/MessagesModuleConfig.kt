/*
 * Pairs the host's interactor, which may be null, with the base settings. It builds one
 * MessagesDataProvider from this config the first time it is read.
 */
package com.renvodex.android.te2.messages

import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.messages.dataprovider.MessagesModuleInteractor
import com.renvodex.te2.core.network.BaseModuleConfig

class MessagesModuleConfig(
        val messagesModuleInteractor: MessagesModuleInteractor?,
        val baseSettings: BaseModuleConfig
) {
    /**
     * Built on first read and then reused; the provider receives this whole config.
     */
    val messagesDataProvider: MessagesDataProvider by lazy { MessagesDataProvider(this) }
}
