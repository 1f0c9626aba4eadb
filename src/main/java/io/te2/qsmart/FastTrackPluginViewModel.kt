/*
 * Builds fast-track pass cards for the current venue and relays screen clicks to observers as
 * LiveData events. getPasses fetches the account's entitlements from FastTrackRepository and keeps
 * those valid at QSmartModule.venueId. It overrides each status with the state from the queueing
 * map that getEntitlementFromSharedLib returns, then hands the list to mapToFastTrackPass, which
 * builds, filters and sorts FastTrackView items. Two other suspend functions each build one
 * active-session card: one from QSmartModule's active session, one from a stored user tag. All day
 * and expiry checks convert times to QSmartModule.currentVenueTimeZone first.
 */
package io.te2.qsmart

import android.app.Application
import android.text.format.DateFormat
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solleto.queueing.dto.QueueingAddonType
import com.solleto.queueing.dto.QueueingEntitlement
import com.solleto.queueing.dto.QueueingEntitlementState
import com.example.qsmart.R
import com.renvodex.te2.core.extensions.toTimeZonedGregorianCalendar
import com.renvodex.te2.core.livedata.Event
import io.te2.qsmart.model.EntitlementType
import io.te2.qsmart.model.Entitlements
import io.te2.qsmart.model.getEntitlementStatus
import io.te2.qsmart.model.wasRedeemedToday
import io.te2.qsmart.view.FastTrackType
import io.te2.qsmart.view.FastTrackView
import io.te2.qsmart.view.QsmartSessionType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

class FastTrackPluginViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Coroutines launched in this scope run on the main dispatcher and are children of job, so
     * cancelling job cancels them all. The getter reads job only when called, so declaring job
     * below it is fine.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val job = Job()

    private val entitlementsPassesMutableLiveData = MutableLiveData<List<FastTrackView>>()
    val entitlementsPassesLiveData: LiveData<List<FastTrackView>>
        get() = entitlementsPassesMutableLiveData

    /**
     * Two calendars fall on the same day when era, year and day-of-year all match. Day-of-month
     * alone is not enough, because the same month and day in different years would match.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1[Calendar.ERA] == cal2[Calendar.ERA] &&
            cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
            cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    /**
     * A null date is never today. Otherwise both the date and the current instant go through the
     * venue time-zone conversion, are copied into Calendar instances and compared with isSameDay.
     */
    private fun isToday(date: Date?): Boolean {
        if (date == null) {
            return false
        }

        val venueTimeZone = QSmartModule.currentVenueTimeZone
        val otherCal: Calendar = Calendar.getInstance()
        otherCal.time = date.toTimeZonedGregorianCalendar(venueTimeZone).time
        val nowCal: Calendar = Calendar.getInstance()
        nowCal.time = Date().toTimeZonedGregorianCalendar(venueTimeZone).time

        return isSameDay(otherCal, nowCal)
    }

    /**
     * Each click handler below posts an Event wrapping Unit to its own stream. postValue can be
     * called from any thread and delivers on the main thread; several posts before delivery
     * collapse into the last one.
     */
    private val redirectToMovieWorldMutableLiveData = MutableLiveData<Event<Unit>>()
    val redirectToMovieWorldLiveData: LiveData<Event<Unit>>
        get() = redirectToMovieWorldMutableLiveData

    private val redirectToSeaWorldMutableLiveData = MutableLiveData<Event<Unit>>()
    val redirectToSeaWorldLiveData: LiveData<Event<Unit>>
        get() = redirectToSeaWorldMutableLiveData

    private val redirectToWetNWildMutableLiveData = MutableLiveData<Event<Unit>>()
    val redirectToWetNWildLiveData: LiveData<Event<Unit>>
        get() = redirectToWetNWildMutableLiveData

    private val fastTrackHelpToolTipClickedMutableLiveData = MutableLiveData<Event<Unit>>()
    val fastTrackHelpToolTipClickedLiveData: LiveData<Event<Unit>>
        get() = fastTrackHelpToolTipClickedMutableLiveData

    private val shopFastTrackMutableLiveData = MutableLiveData<Event<Unit>>()
    val shopFastTrackLiveData: LiveData<Event<Unit>>
        get() = shopFastTrackMutableLiveData

    private val validateTicketMutableLiveData = MutableLiveData<Event<Unit>>()
    val validateTicketLiveData: LiveData<Event<Unit>>
        get() = validateTicketMutableLiveData

    /**
     * Carries the clicked list position. onEntitlementClicked sets it synchronously with value, so
     * it must be called on the main thread.
     */
    private val onEntitlementClickedMutableLiveData = MutableLiveData<Event<Int>>()
    val onEntitlementClickedLiveData: LiveData<Event<Int>>
        get() = onEntitlementClickedMutableLiveData

    private val onActiveSessionClickedMutableLiveData = MutableLiveData<Event<Unit>>()
    val onActiveSessionClickedLiveData: LiveData<Event<Unit>>
        get() = onActiveSessionClickedMutableLiveData

    fun movieWorldClicked() {
        redirectToMovieWorldMutableLiveData.postValue(Event(Unit))
    }

    fun seaWorldClicked() {
        redirectToSeaWorldMutableLiveData.postValue(Event(Unit))
    }

    fun wetNwilClicked() {
        redirectToWetNWildMutableLiveData.postValue(Event(Unit))
    }

    fun showFastTrackToolTip() {
        fastTrackHelpToolTipClickedMutableLiveData.postValue(Event(Unit))
    }

    fun onShopFastTrackClicked() {
        shopFastTrackMutableLiveData.postValue(Event(Unit))
    }

    fun validateTicketClicked() {
        validateTicketMutableLiveData.postValue(Event(Unit))
    }

    /**
     * Turns raw entitlements into display rows. Dismissed and hidden entries are dropped up front.
     * Redeemed passes ending today or earlier, and expired passes that were used, are dropped
     * after their fields are computed. The rest are sorted by status, highest first, then by end
     * time.
     */
    private fun mapToFastTrackPass(list: List<Entitlements>): List<FastTrackView> {
        val fastTrackPassList = mutableListOf<FastTrackView>()

        list.filter { getEntitlementStatus(it.status) != EntitlementType.DISMISSED && getEntitlementStatus(it.status) != EntitlementType.HIDDEN }
            .forEach {
                // -1 stays when either date is missing, which later sends the title to the
                // one-pass branch.
                var daysLeft = -1

                val venueTimeZone = QSmartModule.currentVenueTimeZone
                val endDate = it.endDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)
                val startDate = it.startDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)
                if (endDate != null && startDate != null) {
                    // Counts calendar days, both ends included, using 365 days per year step. A
                    // pass that starts and ends on the same day gives 0*365 + d + 1 - d = 1. Start
                    // day 360 of one year and end day 5 of the next gives 1*365 + 5 + 1 - 360 =
                    // 11.
                    daysLeft = (
                        (
                            endDate[Calendar.YEAR] - startDate[Calendar.YEAR]
                            ) * 365 +
                            endDate[Calendar.DAY_OF_YEAR] + 1 - startDate[Calendar.DAY_OF_YEAR]
                        )
                }

                // Expired means the end instant is already past in venue time, whatever status the
                // server reported.
                var isExpired = false
                if (it.endDateTime != null) {
                    val end = it.endDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)
                    val now = Date().toTimeZonedGregorianCalendar(venueTimeZone)
                    if (end!!.timeInMillis < now.timeInMillis) {
                        isExpired = true
                    }
                }

                var title = ""
                var regularIcon = -1

                val entitlementName = it.typeInfo.name ?: ""
                // With no type name, the generic fast-track string becomes the pass name used in
                // every title below.
                var passName: String? = if (entitlementName.isEmpty()) {
                    getApplication<Application>().getString(R.string.fast_track_available)
                } else {
                    entitlementName
                }
                // Inactive passes get only the inactive title and icon code 2. Every other status
                // goes through the day-count titles and the status-based icon code.
                when (getEntitlementStatus(it.status)) {
                    EntitlementType.INACTIVE -> {
                        title = getApplication<Application>().getString(R.string.fast_track_available_inactive, passName)
                        regularIcon = 2
                    }
                    else -> {
                        // daysLeft is at least 1 here, so the first branch runs only for
                        // single-day passes. It shows the start date in the locale's best pattern
                        // for day, month and year. Longer passes show the count through
                        // fast_track_available_days.
                        if (daysLeft > 0) {

                            // Check 1 day or less
                            val daysLeftRemaining = if (daysLeft <= 1) {
                                val updateTime = "dd/MM/yyyy"
                                SimpleDateFormat(
                                    DateFormat.getBestDateTimePattern(
                                        Locale.getDefault(),
                                        updateTime
                                    ),
                                    Locale.getDefault()
                                ).format(it.startDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)?.time)
                            } else {
                                getApplication<Application>().getString(R.string.fast_track_available_days, daysLeft.toString())
                            }

                            // Check 30 days or more
                            title = if (daysLeft >= 30) {
                                getApplication<Application>().getString(R.string.fast_track_available_one_pass, passName)
                            } else if (isExpired || getEntitlementStatus(it.status) == EntitlementType.EXPIRED) {
                                getApplication<Application>().getString(R.string.fast_track_available_expired, passName)
                            } else {
                                getApplication<Application>().getString(R.string.fast_track_entitlement_short_title, passName, daysLeftRemaining)
                            }
                        } else {
                            title = getApplication<Application>().getString(R.string.fast_track_available_one_pass, passName)
                        }

                        // Icon code mapping: active or redeemed gives 3, or 1 if the end time has
                        // passed. Expired status gives 1. Anything else, such as UNKNOWN, gives 0.
                        regularIcon = when {
                            getEntitlementStatus(it.status) == EntitlementType.ACTIVE ||
                                getEntitlementStatus(it.status) == EntitlementType.REDEEMED -> {
                                if (isExpired) {
                                    1
                                } else {
                                    3
                                }
                            }
                            getEntitlementStatus(it.status) == EntitlementType.EXPIRED -> {
                                1
                            }
                            else -> {
                                0
                            }
                        }
                    }
                }
                // The drawable is picked from the type name, separately from the numeric icon code
                // above.
                val icon = if (it.typeInfo.name?.contains("Virtual Queue") == true) {
                    R.drawable.ic_vq_logo_white
                } else {
                    R.drawable.ic_queueing_24
                }

                // Redeemed passes ending today or earlier and used past passes are left out
                var redeemedToday = false
                // Only REDEEMED passes are checked here. A redeemed pass ending today, or ending
                // at any earlier instant, is flagged for exclusion.
                when (getEntitlementStatus(it.status)) {
                    EntitlementType.REDEEMED -> {
                        if (it.endDateTime != null && isToday(it.endDateTime)) {
                            redeemedToday = true
                        } else {
                            val end = it.endDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)
                            if (it.endDateTime != null && end?.time != null &&
                                end.time!!.before(Date().toTimeZonedGregorianCalendar(venueTimeZone).time)
                            ) {
                                redeemedToday = true
                            }
                        }
                    }
                    else -> {
                    }
                }
                // An expired pass of any status is also excluded once it has recorded usages or a
                // lastUsed value.
                if (isExpired) {
                    if (!it.usages.isNullOrEmpty() || it.lastUsed != null) {
                        redeemedToday = true
                    }
                }

                if (redeemedToday) {
                    Log.d(TAG, "Don't Add the Entitlement")
                } else {
                    // startTime falls back to the current venue-time instant when the entitlement
                    // has no start. blocked holds isSiteOpen's result unchanged, fetched with
                    // runBlocking because this function is not suspend.
                    fastTrackPassList.add(
                        FastTrackView(
                            id = it.id,
                            entitlementId = it.entitlementId,
                            title = title,
                            null,
                            iconResource = regularIcon,
                            icon = icon,
                            color = it.typeInfo.color,
                            description = it.typeInfo.description,
                            type = FastTrackType.ENTITLEMENT,
                            status = getEntitlementStatus(it.status),
                            startTime = it.startDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)?.time
                                ?: Date().toTimeZonedGregorianCalendar(venueTimeZone).time,
                            endTime = it.endDateTime?.toTimeZonedGregorianCalendar(venueTimeZone)?.time,
                            blocked = runBlocking { QSmartModule.isSiteOpen() },
                            isRedeemedToday = it.wasRedeemedToday(),
                            venueId = it.validAt?.firstOrNull()
                        )
                    )
                }
            }

        // Status compares by enum order, descending. Within one status, passes are ordered by end
        // time ascending, and a null end time sorts before any date.
        return fastTrackPassList.sortedWith(
            compareByDescending<FastTrackView> { it.status }.thenBy { it.endTime }
        )
    }

    /**
     * Returns the queueing entitlements for the current venue, keyed by entitlement id. getPasses
     * uses this map to override statuses and add group data.
     */
    suspend fun getEntitlementFromSharedLib(): LinkedHashMap<String, QueueingEntitlement> {
        return QSmartModule.getAllEventInfo(QSmartModule.venueId).entitlementMap
    }

    /**
     * Returns null when there is no active session or when isActiveAndUsable is false. A null
     * value for that flag does not stop the card.
     */
    suspend fun getQsmartSessionFromSharedLib(): FastTrackView? {
        val venueId = QSmartModule.venueId
        val activeSession = QSmartModule.getActiveSession() ?: return null
        if (activeSession.isActiveAndUsable == false) return null

        val stats = QSmartModule.getCachedAddonMap(venueId)

        var regularIcon = R.drawable.ic_vq_logo_white
        var title = getApplication<Application>().getString(R.string.fast_track_label)
        var description = ""
        val groupName = getApplication<Application>().getString(R.string.fast_track_label)

        // The display type is worked out from the cached addon map for this venue. ULTIMATE and
        // FASTTRACK produce the same title. An unmatched or null type keeps the defaults set
        // above: the virtual-queue logo and the plain fast-track label.
        val displayAddonType: QueueingAddonType? = activeSession.getActiveSessionDisplayType(stats)
        when (displayAddonType) {
            QueueingAddonType.ONESHOT -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_oneShot)
            }

            QueueingAddonType.ULTIMATE -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_fastTrack, groupName)
            }

            QueueingAddonType.FASTTRACK -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_fastTrack, groupName)
            }

            QueueingAddonType.VIRTUALQUEUE -> {
                regularIcon = R.drawable.ic_vq_logo_white
                title = getApplication<Application>().getString(R.string.fast_track_active_session_virtualQueue)
            }
            else -> {}
        }

        Log.d(TAG, "displayAddonType= $displayAddonType")

        // entitlementId is empty and color takes description, which is always the empty string
        // here. Unlike entitlement cards, personsInQueue carries the session's guest count.
        val pass = FastTrackView(
            id = activeSession.sessionId,
            entitlementId = "",
            title = title,
            null,
            icon = regularIcon,
            color = description,
            description = null,
            type = FastTrackType.VIRTUAL_QUEUEING_SESSION,
            blocked = QSmartModule.isSiteOpen(),
            personsInQueue = activeSession.guestCount
        )

        return pass
    }

    /**
     * Reads the user's tags through the auth manager's user id and looks up the key
     * "<venueId>_QsmartSession". Only the first tag under that key is used. A missing tag or value
     * returns null.
     */
    suspend fun getQsmartSessionFromUserTag(): FastTrackView? {

        val moduleConfig = QSmartModule.moduleConfig
        val authManager = moduleConfig?.authManager
        val guestId = authManager?.retrieveUserUUId()
        val userTagsResponse = FastTrackRepository.getUserTags(guestId)

        val tagMap = userTagsResponse?.tagMap

        val tagList = tagMap?.get(QSmartModule.venueId.toString() + "_" + KEY_TAG_QSMART_SESSION)
        val tag = tagList?.get(0)

        val value = tag?.value ?: return null

        // return if session is expired
        val expiredDate = tag?.expirationTimestamp
        val currentDate = GregorianCalendar()
        // A tag with no expiration, or one whose expiration in milliseconds is before now, counts
        // as no session.
        if (expiredDate == null || expiredDate.time < currentDate.time.time) {
            return null
        }

        var regularIcon = 0
        val fastTrackLabel = getApplication<Application>().getString(R.string.fast_track_label)

        var title: String
        var iconResource = R.drawable.ic_vq_logo_white

        // All whitespace is stripped and the value is lowercased with the default locale before it
        // is compared with each session type's qssType. A value that carries spaces or capitals
        // can still match.
        val valueFormatted = value.replace("\\s".toRegex(), "")
        when (valueFormatted.lowercase(Locale.getDefault())) {
            // SINGLE_SHOT and ONE_SHOT produce the same title, as do ULTIMATE and FAST_TRACK.
            QsmartSessionType.SINGLE_SHOT.qssType -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_oneShot)
            }

            QsmartSessionType.ULTIMATE.qssType -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_fastTrack, fastTrackLabel)
            }

            QsmartSessionType.ONE_SHOT.qssType -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_oneShot)
            }

            QsmartSessionType.FAST_TRACK.qssType -> {
                regularIcon = R.drawable.ic_queueing_24
                title = getApplication<Application>().getString(R.string.fast_track_active_session_fastTrack, fastTrackLabel)
            }

            QsmartSessionType.VIRTUAL_QUEUE.qssType -> {
                regularIcon = R.drawable.ic_vq_logo_white
                title = getApplication<Application>().getString(R.string.fast_track_active_session_virtualQueue)
            }

            else -> {
                iconResource = R.drawable.ic_vq_logo_white
                title = value
            }
        }

        // The raw tag value serves as both id and entitlementId, so identical tag values give
        // identical cards.
        return FastTrackView(
            id = value,
            entitlementId = value,
            title = title,
            null,
            icon = regularIcon,
            color = "",
            description = null,
            type = FastTrackType.USER_TAG,
            blocked = QSmartModule.isSiteOpen()
        )
    }

    /**
     * Returns an empty list when the repository gives no response. Only entitlements whose validAt
     * contains "venue:" plus the current venue id are kept.
     */
    suspend fun getPasses(entitlementsMap: LinkedHashMap<String, QueueingEntitlement>): List<FastTrackView> {
        val entitlementsForAccount =
            FastTrackRepository.getEntitlementsForAccount()
        if (entitlementsForAccount != null) {
            val list = entitlementsForAccount.entitlements.filter {
                val valid = it.validAt
                valid?.contains("venue:" + QSmartModule.venueId) ?: false
            }
                .map {
                    var page = it
                    // When the queueing map knows this entitlement, its state replaces the server
                    // status. USED and COMPLETED both become REDEEMED, and ERROR, DISABLED and
                    // UNKNOWN all become UNKNOWN. The status is stored as the enum's string, the
                    // same field that getEntitlementStatus later reads.
                    entitlementsMap[it.entitlementId]?.let { cachedEntitlement ->
                        val mappedStatus = when (cachedEntitlement.state) {
                            QueueingEntitlementState.USABLE -> EntitlementType.ACTIVE

                            QueueingEntitlementState.USED,
                            QueueingEntitlementState.COMPLETED -> EntitlementType.REDEEMED

                            QueueingEntitlementState.EXPIRED -> EntitlementType.EXPIRED
                            QueueingEntitlementState.INACTIVE -> EntitlementType.INACTIVE
                            QueueingEntitlementState.DISMISSED -> EntitlementType.DISMISSED
                            QueueingEntitlementState.ERROR,
                            QueueingEntitlementState.DISABLED,
                            QueueingEntitlementState.UNKNOWN -> EntitlementType.UNKNOWN
                        }
                        page = it.copy(status = mappedStatus.toString())
                    }
                    page
                }
                .let { this.mapToFastTrackPass(it) }
            // After mapping and sorting, each row found in the queueing map gets its group id and
            // entitlement type. Rows not in the map pass through unchanged and keep their order.
            list.map { page ->
                var pageLocal = page
                entitlementsMap[page.entitlementId]?.let { cachedEntitlement ->
                    pageLocal = pageLocal.copy(
                        vqGroupId = cachedEntitlement.groupId,
                        vqEntitlementType = cachedEntitlement.entitlementType
                    )
                }
                pageLocal
            }
                .run {
                    return this
                }
        }
        return mutableListOf()
    }

    /**
     * Sets the value synchronously, unlike the click handlers above that use postValue.
     */
    fun onEntitlementClicked(entitlementPosition: Int) {
        onEntitlementClickedMutableLiveData.value = Event(entitlementPosition)
    }

    fun onActiveSessionClicked() {
        onActiveSessionClickedMutableLiveData.value = Event(Unit)
    }

    companion object {
        const val TAG = "FastTrackPluginVM"
        /**
         * Used as the suffix of the per-venue user-tag key read by getQsmartSessionFromUserTag.
         */
        const val KEY_TAG_QSMART_SESSION = "QsmartSession"
        const val KEY_VIRTUAL_QUEUE = "Virtual Queue"
    }
}
