/*
 * The push token arrives asynchronously through the callback, which may itself be null; the rest
 * comes from CrashlyticsListener.
 */
package com.renvodex.android.te2.messages.dataprovider

import com.renvodex.te2.core.CrashlyticsListener
import com.renvodex.te2.core.DataCallback

/**
 * The host's side of the messages module: the push token, and log lines for crash reporting.
 */
interface MessagesModuleInteractor : CrashlyticsListener {
    fun fetchPushToken(callback: DataCallback<String>?)
}
