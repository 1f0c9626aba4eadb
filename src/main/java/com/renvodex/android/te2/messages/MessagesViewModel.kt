/*
 * The host observes the LiveData fields here, and only methods of this class set them. Redeemed
 * coupons are stored as boolean flags in the SharedPreferences file MessagesModule.FILE_NAME, so
 * they outlive the process. Permission and Bluetooth state is never cached: every check asks the
 * system again, so the list prompt and onAllowPermissionsClicked both see the state at the moment
 * each is called.
 */
package com.renvodex.android.te2.messages

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageTriggeredAction

/**
 * The messages screens' state shared with the host activity: the message action tapped, offer
 * redemption, and the location and Bluetooth prompts the list asks for.
 */
class MessagesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Uses MessagesModule's file name, so the redeemed flags live in that same private file.
     */
    private val prefs = application.getSharedPreferences(MessagesModule.FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A plain field, not LiveData: nothing is notified when it changes, and it is gone once the
     * ViewModel is cleared.
     */
    private var linkPressed = false

    fun getLinkPressed() = linkPressed

    fun setLinkPressed(pressed: Boolean) {
        linkPressed = pressed
    }

    /**
     * Keeps the last tapped action, so an observer that attaches later, e.g. after a rotation,
     * receives it again.
     */
    private val messageTriggeredActionMutableLiveData = MutableLiveData<MessageTriggeredAction?>()
    val messageTriggeredActionLiveData: LiveData<MessageTriggeredAction?> = messageTriggeredActionMutableLiveData

    /**
     * Setting value must happen on the main thread.
     */
    fun messageActionClicked(messageTriggeredAction: MessageTriggeredAction) {
        messageTriggeredActionMutableLiveData.value = messageTriggeredAction
    }

    //region Offer redemption
    private val isOfferAlreadyRedeemedMutableLiveData = MutableLiveData<Boolean>()

    /**
     * Holds no value until checkIsOfferRedeemed has run once.
     */
    fun isOfferAlreadyRedeemedLiveData(): LiveData<Boolean> = isOfferAlreadyRedeemedMutableLiveData

    fun checkIsOfferRedeemed(couponId: String) {
        // A synchronous read; a coupon that was never marked gives false. E.g. couponId "A1" reads
        // the key "redeemed_A1".
        isOfferAlreadyRedeemedMutableLiveData.value = prefs.getBoolean(KEY_REDEEMED_PREFIX + couponId, false)
    }

    private val messageOfferRedeemedClickedMutableLiveData = MutableLiveData<Event<Message>>()
    /** The coupon redeemed, for the tracker. */
    val messageOfferRedeemedClickedLiveData: LiveData<Event<Message>> = messageOfferRedeemedClickedMutableLiveData

    /**
     * The coupon counts as redeemed from now on (shown so when it is opened again), the tracker is
     * told and the offers list reloads.
     */
    fun sendTrackerCodeRedeemed(message: Message) {
        // Nothing is stored when couponId is null. apply writes to disk later, but later reads in
        // this process see the flag at once.
        message.couponId?.let { prefs.edit().putBoolean(KEY_REDEEMED_PREFIX + it, true).apply() }
        // Sent even when the message has no couponId.
        messageOfferRedeemedClickedMutableLiveData.value = Event(message)
        // Delivered only within this process, to receivers registered with LocalBroadcastManager
        // for ACTION_OFFER_REDEEMED.
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(Intent(ACTION_OFFER_REDEEMED))
    }

    private val analyticsOnOfferRedeemNowTappedMutableLiveData = MutableLiveData<Event<Unit>>()
    val analyticsOnOfferRedeemNowTappedLiveData: LiveData<Event<Unit>> = analyticsOnOfferRedeemNowTappedMutableLiveData

    /**
     * Carries no data; observers only learn that the tap happened.
     */
    fun analyticsRedeemNowTapped() {
        analyticsOnOfferRedeemNowTappedMutableLiveData.value = Event(Unit)
    }
    //endregion

    //region Prompts
    private val showBluetoothPromptMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showBluetoothPromptLiveData: LiveData<Event<Boolean>> = showBluetoothPromptMutableLiveData

    private val showBackgroundLocationPermissionPromptMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showBackgroundLocationPermissionPromptLiveData: LiveData<Event<Boolean>> = showBackgroundLocationPermissionPromptMutableLiveData

    private val showForegroundLocationPermissionPromptMutableLiveData = MutableLiveData<Event<Boolean>>()
    val showForegroundLocationPermissionPromptLiveData: LiveData<Event<Boolean>> = showForegroundLocationPermissionPromptMutableLiveData

    /**
     * Checks against the application context, so no activity is needed.
     */
    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(getApplication(), permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Before Android 10 (API 29, Q) background location has no separate permission, so it counts
     * as granted.
     */
    private val isBackgroundLocationGranted: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /**
     * False on a device without a Bluetooth adapter: the ?. call gives null, and null == false is
     * false, so such devices never get the Bluetooth prompt.
     */
    private val isBluetoothOff: Boolean
        get() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == false

    /**
     * The list asks for what the venue's offers need: location (also in the background) and Bluetooth.
     */
    fun shouldShowPermissionPromptInMessagesList(): Boolean =
            !isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || !isBackgroundLocationGranted || isBluetoothOff

    /**
     * Asks for the first thing missing: location, then background location, then Bluetooth.
     */
    fun onAllowPermissionsClicked() {
        // Only the first matching branch runs, so one tap raises one prompt. When everything is
        // granted and on, no branch matches and nothing is emitted. E.g. fine location granted and
        // background location missing on API 29: only the background prompt fires.
        when {
            !isGranted(Manifest.permission.ACCESS_FINE_LOCATION) -> showForegroundLocationPermissionPromptMutableLiveData.value = Event(true)
            !isBackgroundLocationGranted -> showBackgroundLocationPermissionPromptMutableLiveData.value = Event(true)
            isBluetoothOff -> showBluetoothPromptMutableLiveData.value = Event(true)
        }
    }

    /**
     * getDefaultAdapter and enable are deprecated on newer Android; this hides those warnings.
     */
    @Suppress("DEPRECATION")
    fun enableBluetooth() {
        // Does nothing without an adapter. The result of enable is dropped, so callers never learn
        // whether it worked.
        BluetoothAdapter.getDefaultAdapter()?.enable()
    }
    //endregion

    companion object {
        /**
         * Receivers must filter on exactly this string.
         */
        const val ACTION_OFFER_REDEEMED = "ACTION_OFFER_REDEEMED"
        /**
         * Changing it would leave every flag already stored unread.
         */
        private const val KEY_REDEEMED_PREFIX = "redeemed_"
    }
}
