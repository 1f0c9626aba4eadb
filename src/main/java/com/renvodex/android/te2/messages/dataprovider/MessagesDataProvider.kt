/*
 * Holds the messages module's state: the current venue, the web services built from the module
 * config, and LiveData for observers. getMessages runs a FetchMessagesAsync for the current venue
 * and completes its own task with the server list. If the fetch fails, it uses the list that an
 * earlier fetch cached as JSON in shared preferences. Set the venue with setCurrentVenue before
 * fetching, since the venue id picks both the request and the cache key.
 */
package com.renvodex.android.te2.messages.dataprovider

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvodex.android.te2.messages.MessagesModuleConfig
import com.renvodex.android.te2.messages.commerce.webservice.CommerceRetrofitService
import com.renvodex.android.te2.messages.commerce.webservice.CommerceWebService
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.te2.core.CrashlyticsListener
import com.renvodex.te2.core.api.messages.AsyncMessagesWebService
import com.renvodex.te2.core.api.messages.MessagesRetrofitService
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Message

class MessagesDataProvider(config: MessagesModuleConfig) {

    companion object {
        private const val TAG = "DefaultMessagesDataPro"
        const val MESSAGES_ID = "messages"
    }

    var config: MessagesModuleConfig = config

    val pushMessagesLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Holds the last list fetched for the current venue; observers get it read-only through
     * getMessagesForCurrentVenueLiveData.
     */
    private val venueMessagesLiveData = MutableLiveData<List<Message>>()
    private var userId: String?

    var context: Context
    private var messagesWebService: AsyncMessagesWebService
    private var commerceWebService: CommerceWebService
    private var messagesModuleInteractor: MessagesModuleInteractor?
    private var prefs: SharedPreferences

    var venueId: String? = null
    var isInVenue = false
    private var crashlyticsListener: CrashlyticsListener? = null

    init {
        this.userId = config.baseSettings.appUserId
        this.context = config.baseSettings.application
        this.messagesWebService = MessagesRetrofitService(this.config.baseSettings.baseUrl, this.config.baseSettings.interceptor)
        this.commerceWebService = CommerceRetrofitService(this.config.baseSettings.baseUrl, this.config.baseSettings.interceptor)
        this.messagesModuleInteractor = config.messagesModuleInteractor
        // Opens the same file FetchMessagesAsync writes to, so its cached JSON can be read here;
        // the !! throws if SharedPrefsUtils has no package.
        this.prefs = context.getSharedPreferences(
                SharedPrefsUtils::class.java.`package`!!.name + ".preferences",
                Context.MODE_PRIVATE)
    }

    fun setCurrentVenue(venueId: String?) {
        this.venueId = venueId
    }

    /**
     * Recomputed on each call from the current venueId, so it matches the key FetchMessagesAsync
     * wrote only if the venue has not changed since the request started.
     */
    private fun messagesId() = venueId + MESSAGES_ID

    /**
     * With a non-null venue, getMessages already posts the server list, so this listener posts the
     * same list a second time.
     */
    fun getMessagesForCurrentVenue(): Task<List<Message>> {
        return getMessages().addOnSuccessListener { messages -> venueMessagesLiveData.postValue(messages) }
    }

    fun getMessagesForCurrentVenueLiveData(): LiveData<List<Message>> {
        return venueMessagesLiveData
    }

    fun getAllMessages(): Task<List<Message>> {
        return getMessages()
    }

    fun getMessages(): Task<List<Message>> {
        val result = TaskCompletionSource<List<Message>>()
        FetchMessagesAsync(context, messagesWebService, commerceWebService, venueId)
                .getMessagesListTask()
                .addOnSuccessListener { messages ->
                    result.setResult(messages)
                    // Only the server path posts to venueMessagesLiveData; a list restored from
                    // disk completes the task but is not posted.
                    if (venueId != null) {
                        venueMessagesLiveData.postValue(messages)
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "getMessages: failed to get messages from server trying from disk", e)
                    // A cached list exists only if an earlier successful fetch stored one under
                    // this same venue key.
                    val json = prefs.getString(messagesId(), "")
                    try {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Message objects and not plain maps.
                        val messages: List<Message> = Gson().fromJson(json, object : TypeToken<ArrayList<Message>>() {

                        }.type)
                        result.setResult(messages)
                    } catch (ex: Exception) {
                        Log.e(TAG, "getMessages catch: failed to get messages from disk", ex)
                        // When a listener is set, it receives the exception class, the message and
                        // the raw cached JSON.
                        crashlyticsListener?.log(Log.ERROR, MessagesDataProvider::class.java.name,
                                "${ex.javaClass.name}\n${ex.message}\n$json")
                        // Wraps the parse failure so the task fails with an Exception whose cause
                        // is the original error.
                        result.setException(java.lang.Exception(ex))
                    }
                }
        return result.task
    }
}
