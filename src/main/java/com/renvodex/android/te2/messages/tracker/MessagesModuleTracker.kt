/*
 * Sends message-tracking events for link taps and message actions to a tracking web service built
 * from the config's base URL and interceptor. Each post method first checks its inputs and the
 * needed config fields, and returns silently if any is null. It then builds an event and sends it
 * in a GlobalScope coroutine, so the caller never waits on the network.
 */
package com.renvodex.android.te2.messages.tracker

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.messages.MessagesModuleConfig
import com.renvodex.te2.core.api.tracker.TrackerRetrofitWebService
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageActionEvent
import com.renvodex.te2.core.model.MessageLinkTappedEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class MessagesModuleTracker(
    val config: MessagesModuleConfig
) {
    /**
     * Built on first use and then shared by both post methods, so no client is created until an
     * event is actually sent.
     */
    private val trackerRetrofitWebService by lazy {
        TrackerRetrofitWebService(
            config.baseSettings.baseUrl,
            config.baseSettings.interceptor
        )
    }

    fun postMessageLinkTapped(message: Message?, linkId: Int) {
        val messageId = message?.messageId ?: return
        val appUserId = config.baseSettings.appUserId ?: return
        val appVersionName = config.baseSettings.appVersionName ?: return
        // The tapped link's action is looked up with linkId as the key, and the same id goes into
        // the event as a string. A null action list or a null action drops the event.
        val action = message.messageActions?.get(linkId)?.action ?: return
        val event = MessageLinkTappedEvent(
            config.baseSettings.appId, appUserId, appVersionName, messageId, action, linkId.toString()
        )
        // GlobalScope ties the request to no caller lifecycle, so the send keeps running after the
        // calling screen goes away.
        GlobalScope.launch(block = {
            try {
                trackerRetrofitWebService.trackMessageLinkTapped(event)
            } catch (e: Exception) {
                // Cancellation is skipped so that a cancelled coroutine is not reported to
                // Crashlytics as a tracking failure.
                if (e !is CancellationException) {
                    // Tracking failures are printed and reported to Crashlytics, never rethrown.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
    }

    fun postMessageAction(message: Message?, action: MessageActionEvent.Action?) {
        message ?: return
        action ?: return
        val appUserId = config.baseSettings.appUserId ?: return
        val appVersionName = config.baseSettings.appVersionName ?: return
        val messageId = message.messageId ?: return
        val event = MessageActionEvent(
            config.baseSettings.appId, appUserId, appVersionName, messageId, action
        )
        GlobalScope.launch(block = {
            try {
                trackerRetrofitWebService.trackMessageAction(event)
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    // Tracking failures are printed and reported to Crashlytics, never rethrown.
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
    }
}
