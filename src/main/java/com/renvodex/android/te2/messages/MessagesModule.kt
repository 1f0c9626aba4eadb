/*
 * Coordinates venue messages for the app. Construction registers the module for activity lifecycle
 * callbacks, puts a default featured message in the shared-preferences cache if none is there, and
 * publishes the module as the companion's instance. requestMessages first shows the cached
 * featured message, or a default built from resources when the cached one is missing or expired.
 * It then asks the data provider for the current venue's messages, sends coupons to the UI
 * delegates and writes the first recommendation to the cache for the next call. Offer redemption
 * results go to the optional module delegate, and companion helpers persist and read the
 * background-location prompt dismissal on the IO dispatcher.
 */
package com.renvodex.android.te2.messages

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.messages.tracker.MessagesModuleTracker
import com.renvodex.android.te2.messages.util.ResUtils
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageAction
import com.renvodex.te2.core.model.MessageType
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessagesModule @JvmOverloads constructor(val application: Application, config: MessagesModuleConfig,
                                               delegate: MessagesModuleDelegate? = null) : Application.ActivityLifecycleCallbacks {

    /**
     * Gates every notify method: while this is false, loading, error, featured and coupon
     * callbacks are dropped rather than queued, and isLoading is left unchanged.
     */
    var isUiVisible: Boolean = false
    private var isLoading: Boolean = false
    /**
     * Holds the featured message shown at the start of the latest requestMessages. A fresh
     * recommendation from that same request goes only to the cache and does not replace this
     * field.
     */
    private var cachedFeaturedMessage: Message? = null
    /**
     * Makes Java see the getter as hasRedeemedOffer() rather than getHasRedeemedOffer().
     */
    @get:JvmName("hasRedeemedOffer")
    var hasRedeemedOffer: Boolean = false
    var isRedeemingOffer: Boolean = false // cleared once the redemption completes or is cancelled
    var dataProvider: MessagesDataProvider = config.messagesDataProvider
    private var tracker: MessagesModuleTracker? = null
    var messagesModuleDelegate: MessagesModuleDelegate? = delegate
    /**
     * A set, so registering the same delegate twice still gives it each notification once;
     * iteration order is not defined.
     */
    private val uiDelegates = HashSet<MessagesUiDelegate>()
    private val config: MessagesModuleConfig = config

    var messagesModuleAnalyticsListener: MessagesModuleAnalytics? = null
        private set


    val messagesDataProvider: MessagesDataProvider
        get() = dataProvider

    var messagesModuleTracker: MessagesModuleTracker?
        get() {
            // Lazily builds a tracker from config on first read; assigning null makes the next
            // read build a new one.
            if (tracker == null) {
                tracker = MessagesModuleTracker(config)
            }
            return tracker
        }
        set(messagesModuleTracker) {
            tracker = messagesModuleTracker
        }

    private fun createDefaultMessage(): Message {
        val resources = application.resources
        val imageUri = ResUtils.getStringUri(R.drawable.ic_featured_message, resources)
        // valueOf throws IllegalArgumentException unless the resource string exactly matches a
        // MessageType constant name.
        val messageType = MessageType.valueOf(resources.getString(R.string.default_offer_message_type))
        val actionName: String = resources.getString(R.string.default_offer_action)
        val label: String = resources.getString(R.string.default_offer_label)
        val deeplink: String = resources.getString(R.string.default_offer_target)
        val actions = ArrayList<MessageAction>()
        actions.add(MessageAction(actionName, label, deeplink))
        // Starts now and expires at Date(Long.MAX_VALUE), so isMessageExpired never treats this
        // default as expired.
        return Message("defaultMessage", Date(), Date(Long.MAX_VALUE), null, null, imageUri,
                null, null, messageType, null, actions,
                null, null, null, null, null, null, null, null)
    }

    fun setMessagesModuleAnalytics(analytics: MessagesModuleAnalytics?) {
        messagesModuleAnalyticsListener = analytics
    }

    fun requestMessages() {
        cachedFeaturedMessage = SharedPrefsUtils.getCachedFeaturedMessage(application)
        if (isMessageExpired(cachedFeaturedMessage)) {
            cachedFeaturedMessage = createDefaultMessage()
        }
        // Delivered before the network request so visible UI has a featured message right away.
        notifyFeaturedMessageAvailable(cachedFeaturedMessage)
        notifyLoadingStarted()
        dataProvider.getMessagesForCurrentVenue()
                .addOnSuccessListener { messages ->
                    notifyLoadingStopped()
                    // A null or empty result ends here after loading stops: no coupons are sent
                    // and the cache is left as it was.
                    if (messages.isNullOrEmpty()) {
                        return@addOnSuccessListener
                    }

                    notifyMessagesAvailable()
                    val coupons = ArrayList<Message>()
                    var featuredMessage: Message? = null
                    // Keeps every coupon but only the first recommendation; other types are
                    // ignored. For example, [REC a, COUPON b, REC c, COUPON d] gives coupons [b,
                    // d] and featured a.
                    messages.forEach { message ->
                        if (message.messageType == MessageType.COUPON) {
                            coupons.add(message)
                        } else if (message.messageType == MessageType.RECOMMENDATION && featuredMessage == null) {
                            featuredMessage = message
                        }
                    }
                    if (coupons.isNotEmpty()) {
                        notifyCouponMessagesAvailable(coupons)
                    }
                    // Only the cache is updated here; delegates see this message on the next
                    // requestMessages call.
                    featuredMessage?.apply {
                        SharedPrefsUtils.writeFeaturedMessageToCache(application, this)
                    }
                }
                .addOnFailureListener {
                    // Loading is stopped before the error callback, so delegates get
                    // onLoadingStopped and then onLoadingError.
                    notifyLoadingStopped()
                    notifyLoadingError()
                }
    }

    private fun isMessageExpired(featuredMessage: Message?): Boolean {
        // An expiry exactly equal to the current millisecond counts as not expired, because the
        // comparison is strict.
        return featuredMessage == null || featuredMessage.expiresTime.time < System.currentTimeMillis()
    }

    /**
     * A null delegate is ignored, and so is one that is already registered.
     */
    fun addUiDelegate(delegate: MessagesUiDelegate?) {
        delegate?.apply {
            uiDelegates.add(this)
        }
    }

    fun removeUiDelegate(delegate: MessagesUiDelegate?) {
        delegate?.apply {
            uiDelegates.remove(this)
        }
    }

    private fun notifyMessagesAvailable() {

    }

    private fun notifyLoadingStarted() {
        if (!isUiVisible) {
            return
        }
        isLoading = true
        for (uiDelegate in uiDelegates) {
            uiDelegate.onLoadingStarted()
        }
    }

    private fun notifyLoadingStopped() {
        if (!isUiVisible) {
            return
        }
        isLoading = false
        for (uiDelegate in uiDelegates) {
            uiDelegate.onLoadingStopped()
        }
    }

    private fun notifyLoadingError() {
        if (!isUiVisible) {
            return
        }
        for (uiDelegate in uiDelegates) {
            uiDelegate.onLoadingError()
        }
    }

    private fun notifyFeaturedMessageAvailable(message: Message?) {
        if (!isUiVisible) {
            return
        }
        for (uiDelegate in uiDelegates) {
            uiDelegate.onFeaturedMessageAvailable(message)
        }
    }

    private fun notifyCouponMessagesAvailable(messages: List<Message>) {
        if (!isUiVisible) {
            return
        }
        for (uiDelegate in uiDelegates) {
            uiDelegate.onCouponMessagesAvailable(messages)
        }
    }

    /**
     * Clears the redeeming flag before calling the delegate; hasRedeemedOffer is not changed here.
     */
    fun offerRedeemed() {
        isRedeemingOffer = false
        if (messagesModuleDelegate != null) {
            messagesModuleDelegate!!.onOfferRedeemed()
        }
    }

    fun offerRedemptionCancelled() {
        isRedeemingOffer = false
        if (messagesModuleDelegate != null) {
            messagesModuleDelegate!!.onOfferRedemptionCancelled()
        }
    }

    /**
     * The only lifecycle callback with work: each MessagesDetailActivity receives this module when
     * it is created. This relies on the registration done in init.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MessagesDetailActivity) {
            activity.setMessagesModule(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    fun setCurrentVenueId(currentVenue: String?) {
        dataProvider.setCurrentVenue(currentVenue)
    }

    init {
        // From here on, every activity created in the application passes through
        // onActivityCreated.
        application.registerActivityLifecycleCallbacks(this)
        if (SharedPrefsUtils.getCachedFeaturedMessage(application) == null) { // Cache a default message if it doesn't exist
            val defaultMessage = createDefaultMessage()
            SharedPrefsUtils.writeFeaturedMessageToCache(application, defaultMessage)
        }
        // Assigned last, so instance refers to a fully initialised module once construction ends.
        instance = this
    }


    companion object {

        /**
         * Reading this before any MessagesModule is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MessagesModule

        const val TAG = "MessagesModule"
        const val FILE_NAME = "MessagesModule"
        const val KEY_PERMISSIONS_PROMPT_DISMISSED = "KEY_PERMISSIONS_PROMPT_DISMISSED"
        const val KEY_PERMISSIONS_PROMPT_DISMISSED_TIME = "KEY_PERMISSIONS_PROMPT_DISMISSED_TIME"

        /**
         * Fire-and-forget on GlobalScope with the IO dispatcher, so this returns before the write
         * finishes. Failures are logged and sent to Crashlytics instead of being thrown.
         */
        fun backgroundLocationPermissionsPromptDismissed(context: Context) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val sharedPrefs = SharedPreferencesCoroutine(context, FILE_NAME)
                    sharedPrefs.putBoolean(KEY_PERMISSIONS_PROMPT_DISMISSED, true)
                    sharedPrefs.putLong(KEY_PERMISSIONS_PROMPT_DISMISSED_TIME, System.currentTimeMillis())
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to save dismiss")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        /**
         * Returns true until a dismissal has been stored. Only the boolean flag is read, so the
         * stored dismissal time does not change the result. Unlike the write, exceptions here
         * reach the caller.
         */
        suspend fun shouldShowBackgroundLocationPermissionsPrompt(context: Context): Boolean {
            return withContext(Dispatchers.IO) {
                val sharedPrefs = SharedPreferencesCoroutine(context, FILE_NAME)
                !sharedPrefs.getBoolean(KEY_PERMISSIONS_PROMPT_DISMISSED, false)
            }
        }
    }
}
