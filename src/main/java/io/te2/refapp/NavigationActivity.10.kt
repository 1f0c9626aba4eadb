package io.te2.refapp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.renvodex.android.te2.maps.fragment.BasicModalFragment
import com.renvodex.android.te2.maps.fragment.VirtualQueueActivateTooltipFragment
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.MessageType
import com.renvodex.te2.core.model.VQManagementDialogConfig
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.qsmart.FastTrackHelpToolTipDialogFragment
import io.te2.qsmart.FastTrackValidationToolTipDialogFragment
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.fragment.EntitlementDetailFragment
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import io.te2.refapp.multivenue.MultiVenueHomeActivity
import io.te2.refapp.push.OutOfAppNotificationUtils
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.validation.ValidateTicketFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Main navigation host that turns fast-track and virtual queue view model events into dialogs,
 * fragment transactions and local notifications.
 */
class NavigationActivity : BaseNavigationActivity(), NavigationListener, CarFinderListener,
        CoroutineScope, AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    private var virtualQueueActivateToolTipDialogFragment: VirtualQueueActivateTooltipFragment? = null

    private var basicModalFragment: BasicModalFragment? = null

    private val snackNotificationBar = SnackNotificationBar()


    // Attaches the observers of the fast-track and virtual queue view models.
    private fun observeFastTrackViewModel() {

        fastTrackPluginViewModel?.fastTrackHelpToolTipClickedLiveData?.observe(this, EventObserver {
            val venueId: String = selectedVenueId
            if (QSmartModule.moduleConfig?.isFastTrackTicketValidation == true)
                // Both dialog variants share one tag, so a lookup by tag finds whichever is
                // showing.
                FastTrackValidationToolTipDialogFragment.newInstance(venueId).show(supportFragmentManager, "FastTrackHelpToolTipDialogFragment")
            else
                FastTrackHelpToolTipDialogFragment.newInstance().show(supportFragmentManager, "FastTrackHelpToolTipDialogFragment")
        })
        fastTrackPluginViewModel?.shopFastTrackLiveData?.observe(this, EventObserver {
            val buyConfig: VQManagementDialogConfig =
                    BuyConfig as VQManagementDialogConfig
            showVirtualQueueManagement(buyConfig)
        })

        fastTrackPluginViewModel?.validateTicketLiveData?.observe(this, EventObserver {
            // The posted block runs after this callback returns rather than inside it.
            Handler().post {
                showLogo(true)
            }
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("ValidateTicketFragment")
                    .replace(R.id.container, ValidateTicketFragment())
                    .commit()
        })

        fastTrackPluginViewModel?.onEntitlementClickedLiveData?.observe(this, EventObserver {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("EntitlementDetailFragment")
                    .replace(R.id.container, EntitlementDetailFragment.newInstance(it))
                    .commit()
        })
        fastTrackPluginViewModel?.onActiveSessionClickedLiveData?.observe(this, EventObserver {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .addToBackStack("EntitlementDetailFragment")
                    .replace(R.id.container, EntitlementDetailFragment.newInstance(0))
                    .commit()
        })
        fastTrackPluginViewModel?.entitlementsPassesLiveData?.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                // Maps venueId to facilityMapUrl. planMap is true only when the venue is listed
                // and its map URL is non-null.
                val venueIds = (venueRepository?.getVenueList() ?: listOf()).associate { Pair(it.venueId, it.facilityMapUrl) }
                val tripHelpMoreVenues = (it).mapNotNull {
                    // Passes without a venueId are dropped.
                    val venueId = it?.venueId ?: return@mapNotNull null
                    val planMap = venueIds[venueId] != null
                    TripHelpMoreVenues(venueId = venueId, planMap = planMap)
                }
                AppWearLynxManager.getInstance().updateTripHelpVenuesFromEntitlementsPasses(tripHelpMoreVenues)
            }
        })

        virtualQueueManagementViewModel?.reserveVirtualQueueClickedLiveData?.observe(this, EventObserver {
            showMaps(null, true, null)
        })

        virtualQueueManagementViewModel?.successfullyTransferLiveData?.observe(this, EventObserver {

            // The parent view is captured before the dialog is dismissed and the back stack
            // popped, so the snackbar has a view to attach to. It prefers the coordinator layout
            // and falls back to the first child of the content view.
            var deepestViewGroup: ViewGroup? = findViewById<ViewGroup>(R.id.navigation_coordinator_layout)
                    ?: findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?
            basicModalFragment?.dismiss()
            onBackPressed()
            deepestViewGroup?.let { viewGroup ->
                snackNotificationBar.show(viewGroup, it)
            }

        })
        virtualQueueManagementViewModel?.transferSessionClickedLiveData?.observe(this, EventObserver {
            // The field keeps the latest instance so the transfer-success path can dismiss it.
            basicModalFragment = BasicModalFragment.newInstance(it)
            basicModalFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    basicModalFragment?.show(supportFragmentManager, "VirtualQueueCancelTooltipFragment")
                }
            }
        })
        virtualQueueManagementViewModel?.openTransferSessionDialogLiveData?.observe(this, EventObserver {
            showVQSessionTransferDialog(it)
        })

        virtualQueueManagementViewModel?.activateSessionClickedLiveDataDTO?.observe(this, EventObserver { modalActivate ->
            virtualQueueActivateToolTipDialogFragment = VirtualQueueActivateTooltipFragment.newInstance(modalActivate, ActivateTooltipCallback(this))
            virtualQueueActivateToolTipDialogFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    virtualQueueActivateToolTipDialogFragment?.show(supportFragmentManager, "VirtualQueueActivateTooltipFragment")
                }
            }
        })

        virtualQueueManagementViewModel?.cancelEntitlementClickedLiveData?.observe(this, EventObserver { modalDelete ->
            val basicModalDTO = BasicModalDTO(modalDelete.title, null, null, null, CancelEntitlementCallback(this, modalDelete))
            basicModalFragment = BasicModalFragment.newInstance(basicModalDTO)
            basicModalFragment?.let { fragment ->
                if (fragment != null && !fragment.isVisible) {
                    basicModalFragment?.show(supportFragmentManager, "VirtualQueueCancelTooltipFragment")
                }
            }
        })
        QSmartModule.validateUseByTimeReservationLiveData.observe(this, EventObserver {
            // Notification channels exist only from API 26. Older versions ignore the channel id,
            // so the package name is passed.
            val channelName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OutOfAppNotificationUtils.createNotificationChannel(this, MessageType.VQ_RIDE_READY)
            } else {
                packageName
            }
            // The first guestCount picks the plural form and the second fills the format. For
            // example, 1 guest selects the singular text.
            val message = resources.getQuantityString(R.plurals.expiration_notification_reservation_message, it.guestCount, it.guestCount, it.poiName, it.expirationTime)
            // The channel given here is replaced by setChannelId below.
            val notification = NotificationCompat.Builder(this, MessageType.VQ_RIDE_READY.name)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.park_logo)
                    .apply {
                        color = ContextCompat.getColor(this@NavigationActivity, R.color.colorPrimary)
                        setAutoCancel(true)
                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        setVibrate(longArrayOf(500, 500))
                        setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        setChannelId(channelName)
                        val intentDeepLink = startVQManagementScreenIntent(this@NavigationActivity, it.venueId, it.poiId, it.reservationId)
                        val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(this@NavigationActivity)?.run {
                            // In multi-venue builds, the parent stack makes Back from the deep
                            // link land on MultiVenueHomeActivity.
                            if (BaseApplication.instance.isMultiVenue) {
                                addParentStack(MultiVenueHomeActivity::class.java)
                            }
                            addNextIntent(intentDeepLink)
                            // The request code is the current epoch second mod Int.MAX_VALUE. For
                            // example, 1,700,000,000,000 ms becomes 1,700,000,000, which fits an
                            // Int. FLAG_ONE_SHOT lets this intent fire only once.
                            getPendingIntent((Date().time / 1000L % Integer.MAX_VALUE).toInt(), PendingIntent.FLAG_ONE_SHOT)
                        }
                        setContentIntent(resultPendingIntent)
                    }
                    .build()

            // The notification is built now but posted later by NotificationPublisher when the
            // alarm broadcast arrives.
            val notificationIntent = Intent(this, NotificationPublisher::class.java)
            // The same second-based value is used as the notification id. Reservations scheduled
            // within the same second share it.
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (Date().time / 1000L % Integer.MAX_VALUE).toInt())
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_RESERVATION_ID, it.reservationId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_VENUE_ID, it.venueId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_POI_ID, it.poiId)
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_MESSAGE, message)

            // With an equal request code and intent, FLAG_CANCEL_CURRENT cancels the earlier
            // PendingIntent, so the later reservation's alarm replaces it.
            val pendingIntent = PendingIntent.getBroadcast(this, (Date().time / 1000L % Integer.MAX_VALUE).toInt(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            //broadcast the intent
            val futureInMillis = SystemClock.elapsedRealtime() + it.notificationDelay
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Indexed assignment calls AlarmManager.set(type, time, pendingIntent). The WAKEUP
            // type wakes the device when the alarm is due.
            alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis] = pendingIntent
        })

        virtualQueueManagementViewModel?.hasActiveReservationLiveData?.observe(this, EventObserver { viewState ->
            (virtualQueueManagementViewModel as VirtualQueueManagementViewModel).initCountDownExpiresSoonTime(viewState)
        })
        // This is a plain observer, not an EventObserver. LiveData hands it the current value
        // again on every new subscription, for example after the activity is recreated.
        virtualQueueManagementViewModel?.showExpiringSoonNotificationLiveData?.observe(this, {
            val channelName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OutOfAppNotificationUtils.createNotificationChannel(this, MessageType.VQ_RIDE_READY)
            } else {
                packageName
            }
            val message = getString(R.string.your_virtual_queue_session_will_expire)
            val notification = NotificationCompat.Builder(this, MessageType.VQ_RIDE_READY.name)
                .setContentTitle("ExpiringSoonTimeWarning")
                .setContentText(message)
                .setSmallIcon(R.drawable.park_logo)
                .apply {
                    color = ContextCompat.getColor(this@NavigationActivity, R.color.colorPrimary)
                    setAutoCancel(true)
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    setVibrate(longArrayOf(500, 500))
                    setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    setChannelId(channelName)
                    val intentDeepLink = VirtualQueueDetailActivity.startIntent(this@NavigationActivity)
                    val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(this@NavigationActivity)?.run {
                        if (BaseApplication.instance.isMultiVenue) {
                            addParentStack(MultiVenueHomeActivity::class.java)
                        }
                        addNextIntent(intentDeepLink)
                        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent
                        // instead of replacing it.
                        getPendingIntent((Date().time / 1000L % Integer.MAX_VALUE).toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    setContentIntent(resultPendingIntent)
                }
                .build()
            val manager = NotificationManagerCompat.from(this)
            // The fixed id 1 makes each expiring-soon notification replace the previous one rather
            // than stack.
            manager.notify(1, notification)
        })
    }
}
