/*
 * Shows the details of one point of interest: hero image, name, description, tag pills laid out in
 * rows, call-to-action buttons, a menu, show times, associated events, and a walk or shuttle
 * button with the walking time. In onCreate the fragment reads its arguments, onCreateView binds
 * the views, and onActivityCreated subscribes observers to three activity-scoped view models.
 * Those observers write shared state such as mPoi, walkingTime, hasAction, hasActiveReservation
 * and requireShuttle, then call populateUI or a narrower show method. onResume starts a one-minute
 * main-thread refresh loop and registers for location updates, and onPause stops both. onStop
 * cancels any running reservation countdown.
 */
package com.renvodex.android.te2.maps.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.VirtualQueueCTA
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.android.te2.maps.adapter.PoiAssociatedEventsAdapter
import com.renvodex.android.te2.maps.analytics.MapsAnalytics
import com.renvodex.android.te2.maps.poi.ActiveReservationCTAPoi
import com.renvodex.android.te2.maps.poi.PoiStatusLiveData
import com.renvodex.android.te2.maps.util.ImageUtils
import com.renvodex.android.te2.maps.util.TagUtil
import com.renvodex.android.te2.maps.util.TimeFormatUtils
import com.renvodex.android.te2.maps.util.WaitTimeUtils
import com.renvodex.android.te2.maps.view.UnwalkableDestinationSnackbar
import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Entry
import com.renvodex.te2.core.model.Event
import com.renvodex.te2.core.model.Menu
import com.renvodex.te2.core.model.Option
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.util.FontUtils
import com.renvodex.te2.core.util.TimeUtils
import io.te2.poi.LocationUpdateListener
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModuleViewModel
import io.te2.poi.util.StringsResources
import io.te2.poi.util.addVQWaitTimeOnTags
import io.te2.poi.view.CustomTagView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Fragment Showing POI Details.
 */
class PoiDetailFragment : Fragment(), LocationUpdateListener {
    /**
     * Venue time zone taken from the view model's LiveData; setShowTimes runs only once both this
     * and mEventList are non-null.
     */
    private var mVenueTimeZone: TimeZone? = null
    /**
     * The POI on screen. It comes from the arguments or, when only an id was given, from
     * getPoiLiveData, and the status observer later replaces it with an updated copy.
     */
    internal var mPoi: Poi? = null
    /**
     * Non-null only on the id-based path. onActivityCreated then loads the POI from the view model
     * instead of using mPoi directly.
     */
    private var mPoiId: String? = null
    /**
     * Saved in onCreateView and reused by observers and populateUI, so none of them may run before
     * onCreateView assigns it.
     */
    internal lateinit var inflater: LayoutInflater
    private lateinit var heroContainer: ViewGroup
    private lateinit var heroImageView: ImageView
    private lateinit var upNavImageView: ImageView
    private lateinit var shuttleFab: FloatingActionButton
    internal lateinit var tagContainerLayout: LinearLayout
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var poiDetailsLinearLayout: LinearLayout
    private lateinit var poiCTALinearLayout: LinearLayout
    private lateinit var poiMenuCTALinearLayout: LinearLayout
    private lateinit var btnMenuCTA: Button
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout

    private lateinit var descriptionTextView: TextView

    /** Gets the mPOI name.
     *
     */
    internal lateinit var nameTextView: TextView
    internal lateinit var walkTimeTextView: TextView
    private lateinit var walkTimeTextViewDefaultTypeface: Typeface
    private lateinit var showtimeContainerLayout: RelativeLayout
    private lateinit var showTimesHiddenLayout: LinearLayout
    private lateinit var loadingTextView: TextView
    private lateinit var showTimeTextView: TextView
    private lateinit var hiddenScheduleTextView: TextView
    /**
     * Toggle state for the show-times list. It starts collapsed and the hiddenScheduleTextView
     * click handler flips it.
     */
    private var isScheduleHidden = true
    private var mEventList: List<Event>? = null
    /**
     * Formatted walking time, from the arguments or from the walking-time LiveData. When null or
     * empty, the in-venue observer fetches it again instead of showing the walk button.
     */
    private var walkingTime: String? = null
    private lateinit var loadingSpinner: ProgressBar
    private lateinit var loadingSpinnerPoiImage: ProgressBar
    /**
     * Set once any CTA button has been placed. populateUI rebuilds tag CTAs only while this is
     * false, so a virtual queue button is not overwritten by tag buttons; onResume clears it.
     */
    private var hasAction = false
    /**
     * Set only by the active-reservation CTA path and cleared by every other CTA; addTagViews
     * reads it to replace the wait-time tag's value text.
     */
    private var hasActiveReservation = false
    /**
     * Guards displayMenu so the menu views are appended to the details layout at most once per
     * instance, even though populateUI runs many times.
     */
    private var menuIsAdded = false
    private var parentActivity: AppCompatActivity? = null
    internal var waitTimesUpdatedTextView: TextView? = null
    /**
     * Minutes since wait times were last refreshed; the refresh runnable and
     * updateWaitTimesLastUpdatedText both advance and reset it.
     */
    internal var minutesLastUpdated: Int = 0
    internal lateinit var walkFAB: FloatingActionButton
    /**
     * Defaults to the listener held by the MapsModule singleton; the id-based newInstance
     * overwrites it. When null, clicks and page views go to poiDetailViewModel LiveData instead.
     */
    internal var moduleListener: MapsModuleListener? = MapsModule.instance?.moduleListener
    /**
     * True while the shuttle label occupies walkTimeTextView; populateUI then leaves that text
     * alone, and showWalkingMan clears it.
     */
    private var requireShuttle: Boolean = false
    /**
     * Bundle.getInt returns 0 when the key is absent, so this holds 0 unless a caller put
     * CONTAINER_VIEW_ID; neither factory below puts it.
     */
    private var containerViewId: Int? = null
    /**
     * Bound to the main looper so the refresh runnable touches views on the UI thread.
     */
    internal var mMainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself every 60 s. Trace after onResume with wait times shown: runs at 0, 1, 2
     * and 3 min leave the counter at 1, 2, 3 and 4; at 4 it resets to 0 and wait times are
     * fetched. After that the same happens every 4 minutes.
     */
    private var handlerRefreshWaitTimes: Runnable = object : Runnable {
        override fun run() {
            updateWaitTimesLastUpdatedText()
            // The counter only advances when shouldShowWaitTimes() is true, so while wait times
            // are hidden this branch never fires a fetch.
            if (minutesLastUpdated >= 4) {
                minutesLastUpdated = 0
                getWaitTimes()
            }
            // Posted even after a fetch so the loop continues until stopRefreshingWaitTimes
            // removes the callback in onPause.
            mMainThreadHandler.postDelayed(this, 60000L)
        }
    }
    /**
     * Created on the first getWaitTimes call and observed with the fragment's own lifecycle, not
     * the view lifecycle; later calls only ask it to refresh.
     */
    private var mPoiStatusLiveData: PoiStatusLiveData? = null
    private var mWalkingTimeLiveData: LiveData<Long>? = null
    private var mVenueTimeZoneLiveData: LiveData<TimeZone>? = null
    /**
     * Set by the associated-events observer; onResume reads it to keep the events section hidden
     * when nothing was delivered.
     */
    private var isAssociatedEventsAvailable: Boolean = false
    private var associatedEventsLayout: View? = null
    private lateinit var associatedEventsAdapter: PoiAssociatedEventsAdapter
    private lateinit var associatedEventsRecyclerView: RecyclerView
    internal lateinit var waitTimesTextView: TextView
    /**
     * Read from the arguments and overwritten in onResume from the view model; passed to TagUtil
     * to choose and build the tag views.
     */
    private var isParkSystemOpen: Boolean = false
    /**
     * The countdown currently driving the reservation panel; each new countdown assigns it, and
     * onStop cancels it and drops the reference.
     */
    private var timer: CountDownTimer? = null
    /**
     * Each view model comes from the activity-scoped provider, so state is shared with other
     * fragments of the same activity.
     */
    private val poiDetailViewModel: PoiDetailViewModel by lazy {
        this.viewModelProvider.get(PoiDetailViewModel::class.java)
    }
    internal val mMapsModuleViewModel: MapsModuleViewModel by lazy {
        this.viewModelProvider.get(MapsModuleViewModel::class.java)
    }
    private val poiModuleViewModel: PoiModuleViewModel by lazy {
        this.viewModelProvider.get(PoiModuleViewModel::class.java)
    }

    /**
     * Throws when the fragment has no activity, so the lazy view models must not be touched before
     * attach.
     */
    private val viewModelProvider: ViewModelProvider by lazy {
        activity?.let { ViewModelProviders.of(it) }
            ?: throw IllegalStateException("can not access provider when activity is null")
    }

    /**
     * Shows or hides the wait-time banner and re-anchors the walk button to match.
     */
    private val waitTimeBannerMessageObserver = object : Observer<String?> {
        // Last text shown; the empty start value means the first shown message always triggers the
        // shown notification.
        var lastMessage: String = ""
        override fun onChanged(message: String?) {
            //Only show message if a valid message has been passed and if we have wait times.
            val context = context ?: return
            // Hides the banner when the message is null or empty, when the POI has no wait times,
            // or when shouldShowWaitTimes() returns true.
            if (message == null
                || TextUtils.isEmpty(message)
                || WaitTimeUtils.poiHasWaitTimes(mPoi).not()
                || mMapsModuleViewModel.shouldShowWaitTimes()
            ) {
                //hide the message
                if (waitTimesUpdatedTextView != null) {
                    waitTimesUpdatedTextView?.visibility = View.GONE
                    waitTimesTextView.visibility = View.GONE
                    // The walk button is kept only when the user is in the venue with location on;
                    // otherwise it and the walk time are hidden.
                    if (mMapsModuleViewModel.isInVenue() && WaitTimeUtils.isLocationTurnedOn(context)) {
                        // Anchors to the banner only when the POI has wait times and they are not
                        // being shown.
                        val shouldAnchorToSigninBannerTextView =
                            WaitTimeUtils.poiHasWaitTimes(mPoi) && mMapsModuleViewModel.shouldShowWaitTimes().not()
                        setWalkFABAnchorId(shouldAnchorToSigninBannerTextView)
                    } else {
                        walkFAB.hide()
                        walkTimeTextView.visibility = View.GONE
                    }
                }
            } else {
                //show the message
                waitTimesUpdatedTextView?.visibility = View.VISIBLE
                waitTimesTextView.text = message
                waitTimesTextView.visibility = View.VISIBLE
                // Tapping the banner asks for a location check through the module listener when
                // one exists, otherwise through a LiveData update.
                waitTimesTextView.setOnClickListener {
                    if (moduleListener != null) {
                        activity?.let {
                            moduleListener?.locationCheck(it, SCREEN_POI_DETAILS)
                        }
                    } else {
                        poiDetailViewModel.updateLocationCheckLiveData()
                    }
                }

                // Anchors the walk button to the banner when the user is not signed in, otherwise
                // to the collapsing toolbar.
                if (mMapsModuleViewModel.isInVenue() && WaitTimeUtils.isLocationTurnedOn(context)) {
                    setWalkFABAnchorId(mMapsModuleViewModel.isUserSignedIn().not())
                } else {
                    walkFAB.hide()
                    walkTimeTextView.visibility = View.GONE
                }
                // The comparison makes repeated emissions of the same text notify only once.
                if (lastMessage != message) {
                    poiModuleViewModel.notifyRightWaitTimeBannerShown(SCREEN_POI_DETAILS)
                    lastMessage = message
                }
            }
        }
    }

    /**
     * Entering the venue fetches the walking time if it is unknown, or shows the walk button when
     * it is known and location is on; leaving hides both.
     */
    private val checkIsInVenueObserver = Observer<Boolean> { isInVenue ->
        if (isInVenue) {
            if (walkingTime.isNullOrEmpty()) {
                fetchLiveDataWalkingTime()
            } else {
                context?.let { context ->
                    if (WaitTimeUtils.isLocationTurnedOn(context)) {
                        showWalkingMan()
                    }
                }
            }
        } else {
            walkFAB.hide()
            walkTimeTextView.visibility = View.GONE
        }
    }

    /**
     * One-shot refresh events ask the view model to recompute the virtual queue CTA for this POI.
     */
    private val refreshVirtualQueueCTAObserver = EventObserver<Unit> {
        mMapsModuleViewModel.startVqCTAinPoiDetailFragment(mPoi)
    }

    /**
     * Recomputes the CTA on every emission, then merges this POI's queue wait time into its tags.
     */
    private val refreshVirtualQueueWaitTime = Observer<QueueingPoiInfo?> { queueingPoiInfo ->
        mMapsModuleViewModel.startVqCTAinPoiDetailFragment(mPoi)
        // Returns early, skipping populateUI, when no info arrives or the map has no entry for
        // this POI's id.
        val queueingPoi = queueingPoiInfo?.te2PoiIdMap?.get(mPoi?.id) ?: return@Observer
        mPoi?.let { poi ->
            poi.addVQWaitTimeOnTags(
                queueingPoi,
                StringsResources(
                    context?.getString(io.te2.poi.R.string.virtual_queue_wait_time_label),
                    context?.getString(io.te2.poi.R.string.virtual_queue_queue_is_full_label),
                    context?.getString(io.te2.poi.R.string.virtual_queue_wait_time_value_label)
                )
            )
        }
        // Re-runs populateUI so the tag rows are laid out again with the added wait-time tag.
        populateUI(inflater)
    }

    /**
     * Maps each virtual queue CTA state to either a single button or the active-reservation panel.
     * It clears hasActiveReservation first, so only the ActiveReservation branch leaves it true.
     */
    private val virtualQueueCTAObserver = EventObserver<VirtualQueueCTA> { virtualQueueCTA ->
        hasActiveReservation = false
        // The four reserve and buy variants share the same layout and differ only in label and in
        // the CTA passed back on click.
        when (virtualQueueCTA) {
            VirtualQueueCTA.SignIn -> {
                val buttonText = getString(R.string.virtual_queue_signIn_label_cta)
                val action: () -> Unit = {
                    mMapsModuleViewModel.onVirtualQueueCTAClicked(VirtualQueueCTA.SignIn, mPoi)
                }
                showVirtualQueueCTA(buttonText = buttonText, action = action)
            }
            VirtualQueueCTA.BuyNow -> {
                val buttonText = getString(R.string.virtual_queue_buy_label_cta)
                val action: () -> Unit = {
                    mMapsModuleViewModel.onVirtualQueueCTAClicked(VirtualQueueCTA.BuyNow, mPoi)
                }
                showVirtualQueueCTA(buttonText = buttonText, action = action)
            }
            is VirtualQueueCTA.ActiveReservation -> {
                // The first lambda handles taps on the reservation panel and the second handles
                // the upsell link.
                showVirtualQueueCTAReservationActive(
                    virtualQueueCTA.enterTime,
                    virtualQueueCTA.useByTime,
                    virtualQueueCTA.isOnHOld,
                    virtualQueueCTA.isUpSellCTAVisible,
                    virtualQueueCTA.isCancellable,
                    {
                        mMapsModuleViewModel.onVirtualQueueCTAClicked(virtualQueueCTA, mPoi)
                    },
                    {
                        mMapsModuleViewModel.onVirtualQueueUpSellClicked(virtualQueueCTA, mPoi)
                    }
                )
            }
            is VirtualQueueCTA.ReserveNowStandard -> {
                val buttonText = getString(R.string.virtual_queue_reserve_label_cta)
                val action: () -> Unit = {
                    mMapsModuleViewModel.onVirtualQueueCTAClicked(virtualQueueCTA, mPoi)
                }
                showVirtualQueueCTA(buttonText = buttonText, action = action)
            }
            is VirtualQueueCTA.ReserveNowReplace -> {
                val buttonText = getString(R.string.virtual_queue_reserve_label_cta)
                val action: () -> Unit = {
                    mMapsModuleViewModel.onVirtualQueueCTAClicked(virtualQueueCTA, mPoi)
                }
                showVirtualQueueCTA(buttonText = buttonText, action = action)
            }
            is VirtualQueueCTA.ReserveNowActivate -> {
                val buttonText = getString(R.string.virtual_queue_reserve_label_cta)
                val action: () -> Unit = {
                    mMapsModuleViewModel.onVirtualQueueCTAClicked(virtualQueueCTA, mPoi)
                }
                showVirtualQueueCTA(buttonText = buttonText, action = action)
            }
        }
    }

    /**
     * Replaces every CTA in the row with one button and sets hasAction so a later populateUI keeps
     * it.
     */
    private fun showVirtualQueueCTA(buttonText: String, action: () -> Unit) {
        // Removing first makes repeated emissions show a single button rather than a stack.
        poiCTALinearLayout.removeAllViews()
        if (poiCTALinearLayout.visibility == View.GONE) {
            poiCTALinearLayout.visibility = View.VISIBLE
        }
        hasAction = true
        val button =
            inflater.inflate(R.layout.poi_cta_button, poiCTALinearLayout, false) as Button
        poiCTALinearLayout.addView(button)
        button.text = buttonText
        button.setOnClickListener {
            action.invoke()
        }
    }

    /**
     * Decides the panel state in a fixed order: on hold, then redeemable with no use-by time and
     * not cancellable, then entry time already passed (use-by countdown), and otherwise a
     * countdown to the entry time. Each earlier branch returns before the later ones.
     */
    @Suppress("LongParameterList")
    private fun showVirtualQueueCTAReservationActive(
        enterTime: String?,
        useByTime: String?,
        isQueueingStateOnHold: Boolean = false,
        isUpSellCTAVisible: Boolean = false,
        isCancellable: Boolean = true,
        action: () -> Unit,
        upSellAction: () -> Unit
    ) {
        hasActiveReservation = true
        poiCTALinearLayout.removeAllViews()
        if (poiCTALinearLayout.visibility == View.GONE) {
            poiCTALinearLayout.visibility = View.VISIBLE
        }
        hasAction = true
        // Both views are inflated up front; the upsell view is attached only when visible, and the
        // later branches detach it again.
        val upSellTextView = inflater.inflate(
            R.layout.poi_upsell_cta_text_view,
            poiCTALinearLayout,
            false
        ) as ConstraintLayout
        val activeReservationView = inflater.inflate(
            R.layout.poi_cta_active_queue,
            poiCTALinearLayout,
            false
        ) as ConstraintLayout
        val textViewTime = activeReservationView.findViewById<TextView>(R.id.poi_active_queue_time)
        // Finds the tag view whose view tag equals the wait-time label string and, if one exists,
        // replaces its value with the active-reservation text.
        val waitTimeTag = tagContainerLayout.findViewWithTag<CustomTagView>(
            getString(R.string.virtual_queue_wait_time_label)
        )
        waitTimeTag?.tagValueTextView?.text =
            getString(R.string.virtual_queue_active_reservation_tag_value_label)
        poiCTALinearLayout.addView(activeReservationView)
        activeReservationView.setOnClickListener { action() }
        if (isUpSellCTAVisible) {
            poiCTALinearLayout.addView(upSellTextView)
            upSellTextView.setOnClickListener { upSellAction() }
        }
        // On hold shows the on-hold label with the secondary tint, drops the upsell, and starts no
        // timer.
        if (isQueueingStateOnHold) {
            textViewTime.text = context?.getString(
                R.string.virtual_queue_on_hold_value_label
            )
            poiCTALinearLayout.removeView(upSellTextView)
            context?.let {
                activeReservationView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingSecondaryColor))
            }
            return
        }
        // With no use-by time and not cancellable, the reservation is shown as redeemable with no
        // countdown.
        if (useByTime.isNullOrEmpty() && !isCancellable) {
            poiCTALinearLayout.removeView(upSellTextView)
            textViewTime.text =
                context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
            context?.let {
                activeReservationView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingColor))
            }
            return
        }
        // A negative result means the entry time has already passed, so the panel moves straight
        // to the use-by phase.
        if (TimeUtils.getMillisInFuture(enterTime) < 0L) {
            initCountDownTimerUseByTime(
                useByTime = useByTime,
                textViewTime = textViewTime,
                activeReservationView = activeReservationView,
                upsellTextView = upSellTextView
            )
            return
        }
        context?.let {
            activeReservationView.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingColor))
        }
        // The entry time is still ahead: count down to it with the primary tint.
        initCountDownTimerEnterTime(
            enterTime = enterTime,
            useByTime = useByTime,
            textViewTime = textViewTime,
            activeReservationView = activeReservationView,
            upsellTextView = upSellTextView
        )
    }

    /**
     * Counts down to the entry time once per second, then hands the same views to the use-by
     * phase.
     */
    private fun initCountDownTimerEnterTime(
        enterTime: String?,
        useByTime: String?,
        textViewTime: TextView,
        activeReservationView: ConstraintLayout,
        upsellTextView: ConstraintLayout
    ) {
        val millisInFuture = TimeUtils.getMillisInFuture(enterTime)
        // The new timer is stored in the timer field so onStop can cancel it.
        timer = object : CountDownTimer(millisInFuture, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds go to DateUtils; for example 125000 ms left becomes 125 s, shown
                // as 2 min 5 s.
                textViewTime.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000L)
            }

            override fun onFinish() {
                initCountDownTimerUseByTime(useByTime, textViewTime, activeReservationView, upsellTextView)
            }
        }.start()
    }

    /**
     * Use-by phase. With no use-by time it only removes the upsell. Otherwise it picks the tint
     * from the time left and starts a countdown whose end asks for a fresh CTA state.
     */
    internal fun initCountDownTimerUseByTime(
        useByTime: String?,
        textViewTime: TextView,
        activeReservationView: ConstraintLayout,
        upsellTextView: ConstraintLayout
    ) {
        // The upsell is never shown once the entry time has passed.
        poiCTALinearLayout.removeView(upsellTextView)
        if (useByTime.isNullOrEmpty()) {
            return
        }
        val millisInFuture = TimeUtils.getMillisInFuture(useByTime)
        // More than 15 minutes left to use the reservation
        if (millisInFuture > 900000L) {
            // The redeemable label stays until a tick falls within 15 minutes; for example, with
            // 20 minutes left the text switches about 5 minutes later.
            textViewTime.text =
                context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
            context?.let {
                activeReservationView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingColor))
            }
        } else {
            context?.let {
                activeReservationView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingSecondaryColor))
            }
        }
        // Counts down to the use-by time. Ticks above 900000 ms (15 min) change nothing, and ticks
        // at or below it show the remaining time with the secondary tint.
        timer = object : CountDownTimer(millisInFuture, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 600000 ms left shows 600 s as 10:00 with the secondary tint.
                if (millisUntilFinished <= 900000L) {
                    textViewTime.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000L)
                    context?.let {
                        activeReservationView.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingSecondaryColor))
                    }
                }
            }

            // When the reservation window ends, the view model recomputes the CTA, which replaces
            // this panel through virtualQueueCTAObserver.
            override fun onFinish() {
                mMapsModuleViewModel.startVqCTAinPoiDetailFragment(mPoi)
            }
        }.start()
    }

    /**
     * Applies a walking-time result: a value shows the walk button when location is on, and null
     * falls back to the shuttle when shuttles are enabled.
     */
    private val fetchWalkingTimeLiveDataObserver = Observer<Long?> { walkTimeInMins ->
        val context = context ?: return@Observer
        if (poiDetailViewModel.shouldShowWalkingTime) {
            if (walkTimeInMins != null) {
                walkingTime = TimeFormatUtils.getTimeFormatted(context, walkTimeInMins)
                if (WaitTimeUtils.isLocationTurnedOn(context)) {
                    showWalkingMan()
                }
            } else if (mMapsModuleViewModel.isShuttleEnabled()) {
                showRequiresShuttle()
            }
        } else {
            walkFAB.hide()
            walkTimeTextView.visibility = View.GONE
        }
    }

    /**
     * Copies status fields from the matching POI into mPoi and recomputes its wait-time info. It
     * re-renders and refreshes category data even when no match is found.
     */
    private val poiStatusLiveDataObserver = Observer<List<Poi?>?> { poiList ->
        Log.d(TAG, "onChanged() : $poiList")
        val currentPoi = mPoi
        if (currentPoi != null && poiList != null) {
            // Matched by id; POIs that are null or have other ids are ignored.
            poiList.find { currentPoi.id == it?.id }?.let { poi ->
                currentPoi.status = poi.status
                currentPoi.operationalStatus = poi.operationalStatus
                mPoi = WaitTimeUtils.updateWaitTimeInformation(
                    currentPoi,
                    mMapsModuleViewModel.shouldShowWaitTimes()
                )
            }
        }
        // Runs on every emission, so populateUI must tolerate repeated calls (menuIsAdded and
        // hasAction keep it from duplicating views).
        populateUI(inflater)
        mMapsModuleViewModel.refreshCategoryData()
    }

    /**
     * Reads every argument before any view exists; the two factories set different subsets of
     * keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mPoi = it.getParcelable(ARG_POI)
            mPoiId = it.getString(ARG_POI_ID)
            walkingTime = it.getString(ARG_WALKING_TIME)
            // Bundle.getInt yields 0 for a missing key, so this is never null after the block.
            containerViewId = it.getInt(CONTAINER_VIEW_ID)
            isParkSystemOpen = it.getBoolean(ARG_IS_PARK_SYSTEM_OPEN)
        }
        // The unchecked cast throws unless the host is an AppCompatActivity or the fragment is
        // detached.
        parentActivity = activity as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With neither a POI nor an id there is nothing to show, so the host activity is finished
        // and no view is created.
        if (mPoi == null && mPoiId == null) {
            // Nothing to see here
            Toast.makeText(context, getString(R.string.poi_details_no_poi), Toast.LENGTH_SHORT)
                .show()
            activity?.finish()
            return null
        }

        // Later observers reuse this inflater for CTA buttons, menus and show times.
        this.inflater = inflater

        val resultView = inflater.inflate(R.layout.fragment_poi_details, container, false)
        nameTextView = resultView.findViewById(R.id.poi_details_name_text_view)
        descriptionTextView = resultView.findViewById(R.id.poi_details_description_text_view)
        walkTimeTextView = resultView.findViewById(R.id.poi_details_walk_time_text_view)
        walkTimeTextViewDefaultTypeface = walkTimeTextView.typeface
        showTimeTextView = resultView.findViewById(R.id.time_text_view)
        hiddenScheduleTextView = resultView.findViewById(R.id.hidden_times_text_view)
        loadingTextView = resultView.findViewById(R.id.loading_text_view)
        waitTimesUpdatedTextView = resultView.findViewById(R.id.wait_times_updated_text_view)
        heroImageView = resultView.findViewById(R.id.poi_details_hero_image_view)
        upNavImageView = resultView.findViewById(R.id.poi_details_up_nav_image_view)
        walkFAB = resultView.findViewById(R.id.poi_details_walk_fab)
        shuttleFab = resultView.findViewById(R.id.shuttle_fab)
        showtimeContainerLayout = resultView.findViewById(R.id.poi_details_showtimes_relative_layout)
        tagContainerLayout = resultView.findViewById(R.id.poi_details_tag_relative_layout)
        nestedScrollView = resultView.findViewById(R.id.nested_scroll_view)
        poiDetailsLinearLayout = resultView.findViewById(R.id.poi_details_content_linear_layout)
        poiCTALinearLayout = resultView.findViewById(R.id.poi_details_cta_layout)
        poiMenuCTALinearLayout = resultView.findViewById(R.id.poi_details_menu_cta_layout)
        btnMenuCTA = resultView.findViewById(R.id.btn_menu_cta)
        showTimesHiddenLayout = resultView.findViewById(R.id.show_times_hidden_layout)
        collapsingToolbarLayout = resultView.findViewById(R.id.collapsing_toolbar_layout)
        loadingSpinner = resultView.findViewById(R.id.loading_spinner)
        loadingSpinnerPoiImage = resultView.findViewById(R.id.progress_hero_image_view)
        heroContainer = resultView.findViewById(R.id.hero_container)

        // Tint the icons white
        upNavImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        walkFAB.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        waitTimesTextView = resultView.findViewById(R.id.waitTimesTextView)
        // Starts with the walk button hidden when location is off; onLocationTurnedOn can show it
        // later.
        if (!WaitTimeUtils.isLocationTurnedOn(requireContext())) {
            walkFAB.hide()
            walkTimeTextView.visibility = View.INVISIBLE
        }
        associatedEventsLayout = resultView.findViewById(R.id.associated_events_to_poi_layout)
        // The events section stays hidden until the associated-events observer delivers a
        // non-empty list.
        associatedEventsLayout!!.visibility = View.GONE
        associatedEventsRecyclerView =
            resultView.findViewById(R.id.associated_events_to_poi_rv)
        // Waits for the first layout so walkFAB has a measured width, then removes itself so the
        // title margin is computed once here.
        walkFAB.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                walkFAB.viewTreeObserver.removeOnGlobalLayoutListener(this)
                makeTitleTextViewSmallerForWalkingFab()
            }
        })
        // Hides the walk time once the scroll passes the vertical gap between the tag row and the
        // walk button; for example, tag y 400 and FAB y 450 give a gap of 50, so scrollY 51 hides
        // it.
        nestedScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val num = (tagContainerLayout.y - walkFAB.y).toInt()
            val height = if (num < 0) -num else num
            if (scrollY > height) {
                walkTimeTextView.visibility = View.INVISIBLE
            } else {
                // Show the walk time only when location is available
                if (poiDetailViewModel.isLocationAccessible && context != null
                    && WaitTimeUtils.isLocationTurnedOn(requireContext())
                ) {
                    walkTimeTextView.visibility = View.VISIBLE
                }
            }
        }
        // Notifies the module listener when present, then performs a normal back press either way.
        upNavImageView.setOnClickListener {
            if (moduleListener != null) {
                moduleListener!!.onEventsBackPressed()
            }
            requireActivity().onBackPressed()
        }
        // Reports that directions were viewed, then opens walking directions when the POI has an
        // id.
        walkFAB.setOnClickListener {
            mMapsModuleViewModel.onPoiDirectionsViewedLiveData.postValue(mPoi)
            mPoi!!.id?.let { poiId ->
                startActivity(WalkingDirectionsActivity.createIntent(resultView.context, poiId, mPoi))
            }
        }
        showtimeContainerLayout.visibility = View.GONE
        // Event taps go to the view model with the POI name, or an empty string when the name is
        // null.
        val onItemClickListener = object : PoiAssociatedEventsAdapter.OnItemClickListener {
            override fun onClick(eventId: String, eventTitle: String) {
                mPoi?.let {
                    mMapsModuleViewModel.onAssociatedEventClicked(eventId, eventTitle, it.name ?: "")
                }
            }
        }
        associatedEventsAdapter = PoiAssociatedEventsAdapter(resultView.context, onItemClickListener)
        associatedEventsRecyclerView.adapter = associatedEventsAdapter
        associatedEventsRecyclerView.layoutManager =
            LinearLayoutManager(context)
        return resultView
    }

    /**
     * Widens the end margin of the POI title by the walk FAB's width so the title
     * does not run beneath the walk FAB.
     */
    private fun makeTitleTextViewSmallerForWalkingFab() {
        // Resources need an attached fragment; for example, side margins of 16 px, a FAB margin of
        // 16 px and a FAB width of 56 px give an end margin of 16 + 16 + 56 = 88 px.
        if (isAdded) {
            val params = nameTextView.layoutParams as LinearLayout.LayoutParams
            val initialHorizontalMargin =
                resources.getDimensionPixelSize(R.dimen.poi_details_margin_sides)
            val walkFabMargin =
                resources.getDimensionPixelSize(R.dimen.detail_view_fab_margin_end) + walkFAB.width
            params.setMargins(
                resources.getDimensionPixelSize(R.dimen.poi_details_margin_sides),
                resources.getDimensionPixelSize(R.dimen.poi_details_name_margin_top),
                initialHorizontalMargin + walkFabMargin,
                resources.getDimensionPixelSize(R.dimen.margin_bottom)
            )
        }
    }

    /**
     * Starts loading the POI and subscribes every observer to the view lifecycle, so observers
     * added here stop when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The null check subscribes the time-zone observer only once per fragment instance.
        if (mVenueTimeZoneLiveData == null) {
            mVenueTimeZoneLiveData = mMapsModuleViewModel.getVenueTimeZoneLiveData()
            mVenueTimeZoneLiveData?.observe(
                viewLifecycleOwner,
                Observer { timeZone ->
                    mVenueTimeZone = timeZone
                    if (mVenueTimeZone != null && mEventList != null) {
                        setShowTimes(
                            mVenueTimeZone!!,
                            mEventList!!,
                            inflater
                        )
                    }
                })
        }
        // Id path: setUpViewsForPoi runs each time the POI LiveData emits a non-null value.
        if (mPoiId != null) {
            val poiLD = mMapsModuleViewModel.getPoiLiveData(mPoiId!!)
            poiLD.observe(viewLifecycleOwner, Observer { initialPoi ->
                initialPoi?.let {
                    mPoi = it
                    setUpViewsForPoi(it)
                }
            })
            // Requests associated events; the result arrives through
            // associatedEventsForPoiLiveData below.
            mMapsModuleViewModel.getAssociatedEventsForPoi(mPoiId!!)
        } else {
            // Argument path: the POI is available now, and the menu CTA is loaded only here.
            mPoi?.let { poi ->
                setUpViewsForPoi(poi)
                if (poi.id.isNotEmpty()) {
                    mMapsModuleViewModel.getAssociatedEventsForPoi(poi.id)
                    poiModuleViewModel.poiMenuLiveData.observe(viewLifecycleOwner, Observer { poiMenu ->
                        val menu = poiMenu?.first
                        // A menu whose link button should be shown replaces the CTA row with the
                        // menu button, using its own text when available and the default label
                        // otherwise.
                        if (menu != null && poiModuleViewModel.showMenuLinkButton(menu)) {
                            poiMenuCTALinearLayout.visibility = View.VISIBLE
                            poiCTALinearLayout.visibility = View.GONE
                            val menuCTAText = poiModuleViewModel.getMenuCTAText(menu)
                            if (menuCTAText != null) {
                                btnMenuCTA.text = menuCTAText
                            } else {
                                btnMenuCTA.text = resources.getText(R.string.poi_menu_cta)
                            }
                            btnMenuCTA.setOnClickListener {
                                poiModuleViewModel.poiMenuTap(menu)
                            }
                        } else {
                            poiMenuCTALinearLayout.visibility = View.GONE
                        }
                    })
                    // Triggers the load that poiMenuLiveData delivers to the observer above; the
                    // boolean flag is passed through as given.
                    poiModuleViewModel.getPoiMenu(poi.id, true)
                }
            }
        }
        // Reset before subscribing so the events observer decides availability again.
        isAssociatedEventsAvailable = false
        poiModuleViewModel.waitTimeBannerMessageLiveData.observe(
            viewLifecycleOwner,
            waitTimeBannerMessageObserver
        )
        mMapsModuleViewModel.checkIsInVenue.observe(
            viewLifecycleOwner,
            checkIsInVenueObserver
        )
        mMapsModuleViewModel.virtualQueueCTALiveData.observe(
            viewLifecycleOwner,
            virtualQueueCTAObserver
        )
        mMapsModuleViewModel.refreshVirtualQueueCTALiveData.observe(
            viewLifecycleOwner,
            refreshVirtualQueueCTAObserver
        )
        mMapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(
            viewLifecycleOwner,
            refreshVirtualQueueWaitTime
        )
        // Forces a CTA refresh, with the extra flag set, only when the active reservation belongs
        // to this POI.
        mMapsModuleViewModel.activeReservationCTAPoiLiveData.observe(
            viewLifecycleOwner,
            EventObserver<ActiveReservationCTAPoi> { activeReservationCTAPoi ->
                if (mPoi?.id == activeReservationCTAPoi.queueingPoi?.te2PoiId) {
                    mMapsModuleViewModel.startVqCTAinPoiDetailFragment(mPoi, true)
                }
            }
        )
        // Each event is consumed once through contentIfNotHandled; an already handled event, an
        // empty list or an unknown time zone hides the section.
        mMapsModuleViewModel.associatedEventsForPoiLiveData.observe(viewLifecycleOwner,
            Observer {
                val events = it?.contentIfNotHandled
                // Falls back to the LiveData's current value when the time-zone observer has not
                // fired yet.
                val timeZone = mVenueTimeZone ?: mMapsModuleViewModel.getVenueTimeZoneLiveData().value
                if (events != null && events.isNotEmpty() && timeZone != null) {
                    isAssociatedEventsAvailable = true
                    associatedEventsLayout?.visibility = View.VISIBLE
                    associatedEventsAdapter.setData(
                        events,
                        timeZone
                    )
                } else {
                    isAssociatedEventsAvailable = false
                    associatedEventsLayout?.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Runs the runnable at once, which then reschedules itself every minute.
     */
    private fun startRefreshingWaitTimes() {
        handlerRefreshWaitTimes.run()
    }

    /**
     * Removing the callback breaks the self-posting chain; without it the loop would keep running
     * while paused.
     */
    private fun stopRefreshingWaitTimes() {
        mMainThreadHandler.removeCallbacks(handlerRefreshWaitTimes)
    }

    /**
     * Shows a loaded POI: show times and walking time only when its type is set, then a page-view
     * report, a full render and a screen analytics event.
     */
    private fun setUpViewsForPoi(poi: Poi?) {
        if (poi?.type != null) {
            if (mVenueTimeZone != null && mEventList != null) {
                setShowTimes(
                    mVenueTimeZone!!,
                    mEventList!!,
                    inflater
                )
            }
            // Walking time also needs a position; fetchLiveDataWalkingTime skips POIs without one.
            fetchLiveDataWalkingTime()
        }
        // Page views go to the module listener when present, otherwise to a LiveData.
        if (moduleListener != null) {
            mPoi?.let { moduleListener!!.poiDetailsPageViewed(it) }
        } else {
            mPoi?.let {
                poiDetailViewModel.updatePoiDetailsPageViewedLiveData(it)
            }
        }
        populateUI(inflater)
        activity?.let { activity ->
            MapsAnalytics.sendMapsAnalyticsItem(
                activity,
                MapsAnalytics.MapsAnalyticsItem.POIDetailsScreen,
                poi?.name
            )
        }
    }

    /**
     * Creates a walking-time LiveData for the POI's position and observes it with the view
     * lifecycle; a null position leaves the walk UI unchanged.
     */
    private fun fetchLiveDataWalkingTime() {
        if (mPoi?.position != null) {
            mWalkingTimeLiveData = poiDetailViewModel.fetchWalkingTimeLiveData(mPoi?.position)
            mWalkingTimeLiveData?.observe(viewLifecycleOwner, fetchWalkingTimeLiveDataObserver)
        }
    }

    /**
     * Swaps the walk button for the shuttle button and turns the walk-time label into a bold,
     * disabled-colour shuttle notice anchored to the shuttle button.
     */
    private fun showRequiresShuttle() {
        val context = context ?: return
        requireShuttle = true
        walkFAB.hide()
        walkTimeTextView.let { textView ->
            val params = textView.layoutParams as CoordinatorLayout.LayoutParams
            // Re-anchoring moves the label next to the shuttle button; showWalkingMan anchors it
            // back to the walk button.
            params.anchorId = R.id.shuttle_fab
            textView.layoutParams = params
            textView.text = getString(R.string.requires_shuttle)
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorDisabled))
            textView.setTypeface(FontUtils.getBoldTypeFace(context))
        }
        shuttleFab.let { fab ->
            fab.show()
            fab.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite))
            fab.setOnClickListener {
                // Tapping the shuttle button shows the unwalkable-destination snackbar while the
                // fragment still has a view.
                view?.let { UnwalkableDestinationSnackbar(context, it).show() }
            }
        }
    }

    /**
     * Undoes showRequiresShuttle: anchors the label back to the walk button, restores the normal
     * font, and shows walkingTime.
     */
    private fun showWalkingMan() {
        requireShuttle = false
        val params = walkTimeTextView.layoutParams as CoordinatorLayout.LayoutParams
        params.anchorId = R.id.poi_details_walk_fab
        walkTimeTextView.layoutParams = params
        walkTimeTextView.text = walkingTime
        walkTimeTextView.typeface = FontUtils.getNormalTypeFace(context)
        walkTimeTextView.visibility = View.VISIBLE
        walkFAB.show()
        shuttleFab.hide()
        // Hides the wait-times banner when it is visible and wait times are being shown.
        if (waitTimesTextView.visibility == View.VISIBLE && mMapsModuleViewModel.shouldShowWaitTimes()) {
            waitTimesTextView.visibility = View.GONE
        }

        makeTitleTextViewSmallerForWalkingFab()
    }

    /**
     * Refreshes view model data, restarts the wait-time loop and location updates, and asks for a
     * fresh virtual queue CTA.
     */
    override fun onResume() {
        super.onResume()

        // Tells the host activity about this fragment again on each resume.
        activity?.onAttachFragment(this)
        mMapsModuleViewModel.apply {
            refreshCategoriesNow()
            // The park state can change while paused, and addTagViews reads this value.
            this@PoiDetailFragment.isParkSystemOpen = this.isParkSystemOpen()
            getPoiStatusLiveData().refreshWaitTimes()
        }

        if (!isAssociatedEventsAvailable) {
            associatedEventsLayout?.visibility = View.GONE
        }
        poiDetailViewModel.registerLocationUpdateListener(this)
        // Resetting to 0 makes the first run of the loop show the just-updated label.
        minutesLastUpdated = 0
        startRefreshingWaitTimes()
        poiModuleViewModel.updateWaitTimeBannerMessage()
        if (context != null && waitTimesTextView.visibility == View.VISIBLE && mMapsModuleViewModel.shouldShowWaitTimes()) {
            waitTimesTextView.visibility = View.GONE
        }
        // Clearing hasAction lets the next CTA emission or populateUI rebuild the CTA row from
        // scratch.
        hasAction = false
        mMapsModuleViewModel.startVqCTAinPoiDetailFragment(mPoi)
    }

    /**
     * Pairs with onResume so no location callbacks or refresh runs happen while paused.
     */
    override fun onPause() {
        super.onPause()
        poiDetailViewModel.unregisterLocationUpdateListener(this)
        stopRefreshingWaitTimes()
    }

    /**
     * Renders the POI: menu, tag CTA buttons, hero image, name, description and tag rows. Returns
     * immediately when mPoi is null.
     */
    @Suppress("NestedBlockDepth")
    private fun populateUI(inflater: LayoutInflater) {
        val poi = mPoi ?: return
        // Inline menus are shown directly; otherwise a menu URL is fetched with a spinner, which
        // is hidden if the result is null.
        if (poi.menus != null) {
            displayMenu(poi.menus)
        } else if (poi.menuUrl != null) {
            loadingTextView.visibility = View.VISIBLE
            loadingSpinner.visibility = View.VISIBLE
            // Each call adds another observer for a fresh menu request; displayMenu shows the menu
            // only once.
            poiDetailViewModel.getMenu(poi).observe(viewLifecycleOwner,
                Observer { menus ->
                    if (menus != null) {
                        displayMenu(menus)
                    } else {
                        loadingTextView.visibility = View.GONE
                        loadingSpinner.visibility = View.GONE
                    }
                })
        }
        // Tag CTAs are built only while no CTA is present, so a virtual queue button keeps
        // priority.
        if (!hasAction) {
            poiCTALinearLayout.removeAllViews()
            // Drops tags whose app navigation link is unsupported; tags without such a link are
            // kept.
            poi.tags
                .filterNot { tag ->
                    val url = tag.action?.appNav
                    url?.let {
                        DeepLinkFactory.createDeepLinkFromUrlString(it) ==
                            DeepLinkFactory.DeepLink.UNSUPPORTED
                    } ?: false
                }
                .forEach { tag ->
                    val action = tag.action
                    // The url option, if any, decides whether a tap opens a link directly.
                    val url = action?.options?.get("url")
                    val link = if (url == null) null else DeepLinkFactory.createDeepLinkFromUrlString(url)
                    // A button is added only for actions that have options and a module other than
                    // TAG_ACTION_MENU_VIEW (compared ignoring case).
                    if (action?.options != null && action.module != null && !action.module.equals(
                            TAG_ACTION_MENU_VIEW,
                            true
                        )
                    ) {
                        if (poiCTALinearLayout.visibility == View.GONE) {
                            poiCTALinearLayout.visibility = View.VISIBLE
                        }
                        hasAction = true
                        val button =
                            inflater.inflate(R.layout.poi_cta_button, poiCTALinearLayout, false) as Button
                        poiCTALinearLayout.addView(button)
                        button.text = action.options?.get(Option.TITLE.getValue())
                        button.setOnClickListener {
                            // For an app link, the tap opens the link's own url query parameter
                            // with an ACTION_VIEW intent.
                            if (link is DeepLinkFactory.DeepLink.AppLink) {
                                val uri = Uri.parse(url)
                                val pdp = Uri.parse(uri.getQueryParameter("url"))
                                startActivity(Intent(Intent.ACTION_VIEW, pdp))
                            } else {
                                // Other actions go to the module listener with the fragment
                                // manager and container id, or to a LiveData when there is no
                                // listener.
                                val id = containerViewId ?: View.NO_ID
                                activity?.let {
                                    if (moduleListener == null) {
                                        poiDetailViewModel.updatePoiDetailsCallToActionClickedLiveData(
                                            Pair<Poi, Tag>(poi, tag)
                                        )
                                    } else {
                                        moduleListener!!.callToActionClicked(
                                            poi, tag, id,
                                            it.supportFragmentManager
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
        }
        // Hides the empty CTA row when nothing claimed it.
        if (!hasAction) {
            poiCTALinearLayout.visibility = View.GONE
        }
        // Image, text and tag-layout updates are posted to the UI thread.
        activity?.let { activity ->
            activity.runOnUiThread {
                val url = poi.image?.url
                val contentDescription = poi.image?.contentDescription
                if (poi.image != null && !url.isNullOrEmpty()) {
                    ImageUtils.loadImage(
                        activity, url, heroImageView,
                        loadingSpinnerPoiImage
                    )
                    heroImageView.contentDescription = contentDescription
                } else {
                    heroImageView.contentDescription = getString(R.string.poi_detail_error_image_content_description)
                }
                nameTextView.text = poi.name
                descriptionTextView.text = poi.description
                // Tag rows need the container's measured width, so the layout is deferred to the
                // next layout pass and the listener removes itself.
                tagContainerLayout.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tagContainerLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            addTagViews(tagContainerLayout, tagContainerLayout.width)
                        }
                    }
                )
            }
            // Only applied while the label is not showing the shuttle notice.
            if (!requireShuttle) {
                walkTimeTextView.text = walkingTime
            }
        }
    }

    /**
     * Appends titles, sections and products as text views and lets the toolbar collapse.
     * menuIsAdded makes this happen once; later calls only hide the loading indicators.
     */
    private fun displayMenu(menus: List<Menu>?) {
        if (!menuIsAdded) {
            menuIsAdded = true
            if (menus != null) {
                for (menu in menus) {
                    val menuTitleTextView =
                        inflater.inflate(R.layout.fragment_poi_details_menu_title, poiDetailsLinearLayout, false) as TextView
                    menuTitleTextView.text = menu.title
                    poiDetailsLinearLayout.addView(menuTitleTextView)
                    for (selection in menu.productSelections) {
                        val menuSectionTextView =
                            inflater.inflate(
                                R.layout.fragment_poi_details_menu_section,
                                poiDetailsLinearLayout,
                                false
                            ) as TextView
                        // Null sections and products are shown with a fixed placeholder text
                        // rather than skipped.
                        menuSectionTextView.text = if (selection == null) "null" else selection.title
                        poiDetailsLinearLayout.addView(menuSectionTextView)
                        selection?.products?.forEach { product ->
                            val productTitleTextView =
                                inflater.inflate(
                                    R.layout.fragment_poi_details_menu_product_title,
                                    poiDetailsLinearLayout,
                                    false
                                ) as TextView
                            productTitleTextView.text = if (product == null) "null" else product.title
                            poiDetailsLinearLayout.addView(productTitleTextView)
                            val productContentTextView =
                                inflater.inflate(
                                    R.layout.fragment_poi_details_menu_product_content,
                                    poiDetailsLinearLayout,
                                    false
                                ) as TextView
                            productContentTextView.text = if (product == null) "null" else product.description
                            poiDetailsLinearLayout.addView(productContentTextView)
                        }
                    }
                }
            }
            // With content below, the hero toolbar scrolls away and stays collapsed until the user
            // scrolls back.
            val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            collapsingToolbarLayout.requestLayout()
        }
        // Runs on every call so the spinner also stops when the menu was already added.
        loadingTextView.visibility = View.GONE
        loadingSpinner.visibility = View.GONE
    }

    /**
     * Lays out tag views in horizontal rows inside the container. Pills and the wait-time tag
     * start their own rows, and other tags wrap when the next one would reach containerWidth. The
     * container is cleared first, so repeated calls rebuild it.
     */
    @Suppress("ComplexMethod")
    private fun addTagViews(tagContainerLayout: ViewGroup, containerWidth: Int) {
        val activity = activity

        activity?.let { sActivity ->
            val display = sActivity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)

            // Layout params for the row views themselves.
            val rowLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Layout params for the Views to be added in the rows.
            val tagLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Padding params for the the Views to be added in the rows.
            val tagViewMarginLeft = resources.getDimensionPixelSize(R.dimen.poi_details_margin_sides)
            val tagViewMarginRight = resources.getDimensionPixelSize(R.dimen.detail_view_tag_margin_end)
            rowLayoutParams.setMargins(
                0,
                0,
                0, resources.getDimensionPixelSize(R.dimen.detail_view_tag_row_margin_bottom)
            )
            tagLayoutParams.setMargins(tagViewMarginLeft, 0, tagViewMarginRight, 0)

            var row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL

            // Always add a place for the already existing first column text field.
            tagContainerLayout.removeAllViews()
            tagContainerLayout.addView(row)

            // Width taken on the current row, starting with the tag container padding (start + end)
            var spaceUsedOnRow = resources.getDimensionPixelSize(R.dimen.poi_details_tag_container_margin) * 2

            // Row budget starts at twice the container margin; for example, a 16 px margin gives
            // 32 px already used.
            val rawTagList = mPoi?.tags ?: emptyList()
            val tagsList = TagUtil
                .buildPreferredTags(rawTagList, tagContainerLayout.context, isParkSystemOpen)

            // When ride status is shown, pill tags that carry a value label are dropped from the
            // list.
            if (poiModuleViewModel.shouldShowRideStatus() && tagsList.isNotEmpty()) {
                tagsList.removeAll { it.label.isPill() && it.valueLabel != null }
            }

            // The active-reservation tag is never drawn here; that state is shown on the CTA panel
            // instead.
            tagsList.removeAll { it.label == getString(R.string.virtual_queue_active_reservation_label) }

            // Returns without adding tags if the fragment lost its context; only the empty first
            // row stays.
            val context = context ?: return
            val tagViewList = TagUtil.buildTagViews(
                context,
                tagsList,
                isParkSystemOpen
            )

            var widestViewWidth = 0
            // first pass: Get the measured width from each view
            for (view in tagViewList) {
                // set up initial params to space out the views as intended
                view.layoutParams = tagLayoutParams

                // Measure the width of each element so I can consider it for alignment purposes.
                view.measure(size.x, size.y)
                if (view.measuredWidth > widestViewWidth) {
                    widestViewWidth = view.measuredWidth
                }
            }

            // If wait time is available, should always be first element in the list.
            var isFirstPillFound = false
            // Each tag takes one of four paths: the wait-time tag, other pills, a tag that wraps
            // to a new row, or a tag appended to the current row.
            for (view in tagViewList) {
                // The wait-time tag is matched by its view tag equal to the label string and
                // always opens a fresh row with a tooltip click.
                if (view.tag != null && view.tag as String == getString(R.string.virtual_queue_wait_time_label)) {
                    row.layoutParams = rowLayoutParams
                    // If wait time is available, it will always go in its own row
                    val virtualQueueWaitTimeTagLayoutParams = setLayoutParamsMarginEnd(tagViewMarginRight)
                    view.layoutParams = virtualQueueWaitTimeTagLayoutParams.first
                    view.setOnClickListener { mMapsModuleViewModel.openVirtualQueueWaitTimeToolTipDialog() }
                    if (hasActiveReservation) {
                        view.tagValueTextView.text =
                            getString(R.string.virtual_queue_active_reservation_tag_value_label)
                    }
                    // The tag goes into a new row, so tags after it start from its used width.
                    row = LinearLayout(context)
                    row.orientation = LinearLayout.HORIZONTAL
                    tagContainerLayout.addView(row)
                    // For example, a 200 px tag with 16 px start and 8 px end margins leaves 224
                    // px used.
                    row.addView(view)
                    // Update the space used on the row after inserting the first element.
                    spaceUsedOnRow = view.measuredWidth + tagViewMarginLeft +
                        (virtualQueueWaitTimeTagLayoutParams.second ?: tagViewMarginRight)
                    isFirstPillFound = true
                } else if (view.tag != null && (view.tag as String).isPill()) {
                    // A pill placed before the wait-time tag opens a new row; one placed after it
                    // joins the current row and gets the tooltip click.
                    if (!isFirstPillFound) {
                        row.layoutParams = rowLayoutParams
                        row = LinearLayout(context)
                        row.orientation = LinearLayout.HORIZONTAL
                        tagContainerLayout.addView(row)
                    } else {
                        view.setOnClickListener { mMapsModuleViewModel.openVirtualQueueWaitTimeToolTipDialog() }
                    }
                    row.addView(view)
                    // Marking the row full forces the next non-pill tag onto a new row.
                    spaceUsedOnRow = containerWidth
                } else if (view.measuredWidth + spaceUsedOnRow + tagViewMarginLeft + tagViewMarginRight >= containerWidth) {
                    row.layoutParams = rowLayoutParams
                    view.layoutParams = setLayoutParamsMarginEnd(tagViewMarginRight).first
                    row = LinearLayout(context)
                    row.orientation = LinearLayout.HORIZONTAL
                    tagContainerLayout.addView(row)
                    row.addView(view)
                    spaceUsedOnRow = view.measuredWidth
                } else {
                    // Fits on the current row, so only its width is added; its margins are not
                    // counted.
                    view.layoutParams = setLayoutParamsMarginEnd(tagViewMarginRight).first
                    row.addView(view)
                    spaceUsedOnRow += view.measuredWidth
                }
                // Made fully opaque after placement.
                view.alpha = 1f
            }
        } ?: run {
            Log.i(TAG, "addTagViews: getActivity is null")
        }
    }

    /**
     * Pill labels are matched against four localized strings, ignoring case.
     */
    private fun String.isPill(): Boolean =
        equals(getString(R.string.wait_time), true) || equals(getString(R.string.sorry), true) ||
            equals(getString(R.string.closed), true) || equals(getString(R.string.virtual_queue_wait_time_label), true)

    /**
     * Builds fresh wrap-content params with the standard start margin, and returns the margin end
     * next to them so callers can account for it.
     */
    private fun setLayoutParamsMarginEnd(marginEnd: Int): Pair<ViewGroup.LayoutParams, Int> {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            resources.getDimensionPixelSize(R.dimen.poi_details_margin_sides),
            0,
            marginEnd, 0
        )
        return Pair(params, marginEnd)
    }

    /**
     * Orientation is not used on this screen.
     */
    @Deprecated("Deprecated in super.")
    override fun onOrientationUpdate(orientationInDegrees: Float) {

    }

    /**
     * Each location update triggers a wait-time fetch and a banner recompute.
     */
    override fun onLocationUpdate(position: Position?) {
        getWaitTimes()
        poiModuleViewModel.updateWaitTimeBannerMessage()
    }

    /**
     * Without location there is no walking route, so the walk UI is hidden.
     */
    override fun onLocationTurnedOff() {
        walkFAB.hide()
        walkTimeTextView.visibility = View.GONE
        poiModuleViewModel.updateWaitTimeBannerMessage()
    }

    /**
     * The walk button returns only when wait times are being shown.
     */
    override fun onLocationTurnedOn() {
        if (mMapsModuleViewModel.shouldShowWaitTimes()) {
            walkFAB.show()
            makeTitleTextViewSmallerForWalkingFab()
            walkTimeTextView.visibility = View.VISIBLE
        }
        poiModuleViewModel.updateWaitTimeBannerMessage()
    }

    /**
     * Writes an entry's time range in the venue zone, for example 14:00 to 15:30 shown as "2:00
     * PM", an en dash and "3:30 PM". Equal start and end labels show only the start, and full-day
     * entries show the all-day label.
     */
    internal fun setTimeText(timeZone: TimeZone, entry: Entry, textView: TextView) {
        val startAndEndTimeText = StringBuilder()
        // The pattern gives hour without padding, minutes and AM/PM, such as 9:05 PM.
        val timeFormat = SimpleDateFormat("h:mm a")
        timeFormat.timeZone = timeZone

        val entryStartCal = Calendar.getInstance()
        entryStartCal.time = entry.start
        val entryStartYear = entryStartCal.get(Calendar.YEAR)
        val todayYear = Calendar.getInstance().get(Calendar.YEAR)
        // Adds ", " and the year only when the entry starts in a later calendar year than now.
        if (entryStartYear > todayYear) {
            startAndEndTimeText.append(", ").append(entryStartYear)
        }

        val startTimeLabel: String
        val endTimeLabel: String
        if (entry.isFullDay) {
            startAndEndTimeText.append(getString(R.string.all_day))
        } else {
            startTimeLabel = timeFormat.format(entry.start)
            endTimeLabel = timeFormat.format(entry.end)
            startAndEndTimeText.append(startTimeLabel)
            if (startTimeLabel != endTimeLabel) startAndEndTimeText.append(' ')
                .append(getString(R.string.en_dash)).append(' ').append(endTimeLabel)
        }
        // The text is written only while the fragment is attached.
        if (isAdded) {
            textView.text = startAndEndTimeText.toString()
        }
    }

    /**
     * Collects the schedule entries of events linked to this POI, lists them in the hidden layout,
     * and picks the summary text from how many entries exist and how many are still ahead.
     */
    @Suppress("ComplexMethod")
    private fun setShowTimes(
        timeZone: TimeZone,
        data: List<Event>,
        inflater: LayoutInflater
    ) {
        showtimeContainerLayout.visibility = View.GONE
        // Consolidate all the entries(times) for the show into a single list.
        val entryList: MutableList<Entry> = ArrayList()
        // Only events whose associated POIs include this POI's id contribute entries.
        for (event in data) {
            if (event.getAssociatedPois()
                    .contains(mPoi?.id)
            ) entryList.addAll(event.schedule.entries)
        }
        val currentDate = Date()
        var areShowTimesComplete = true
        val allFuturePlayTimes = ArrayList<Entry>()

        for (entry in entryList) {
            showtimeContainerLayout.visibility = View.VISIBLE
            if (showTimeTextView.text == "" && entryList.size == 0) {
                setTimeText(timeZone, entry, showTimeTextView)
            } else {
                // Entries are inflated as rows in the hidden list, which is not cleared first.
                val hiddenTextView = inflater.inflate(
                    R.layout.poi_show_time,
                    showTimesHiddenLayout,
                    false
                ) as TextView
                showTimesHiddenLayout.addView(hiddenTextView)
                setTimeText(timeZone, entry, hiddenTextView)
            }
            // Entries starting after now mark the schedule as incomplete and are collected as
            // future times.
            if (currentDate.before(entry.start)) {
                allFuturePlayTimes.add(entry)
                areShowTimesComplete = false
            }
        }
        // The list starts collapsed and the toggle text starts as show schedule.
        showTimesHiddenLayout.visibility = View.GONE
        hiddenScheduleTextView.setText(R.string.show_schedule)
        // Swaps the summary line and the full list, keeping isScheduleHidden in step.
        hiddenScheduleTextView.setOnClickListener {
            if (isScheduleHidden) {
                showTimeTextView.visibility = View.GONE
                showTimesHiddenLayout.visibility = View.VISIBLE
                hiddenScheduleTextView.setText(R.string.hide_schedule)
                isScheduleHidden = false
            } else {
                showTimeTextView.visibility = View.VISIBLE
                showTimesHiddenLayout.visibility = View.GONE
                hiddenScheduleTextView.setText(R.string.show_schedule)
                isScheduleHidden = true
            }
        }
        // No entries: shows the no-shows text and hides both the toggle and the show-times
        // container.
        if (entryList.size == 0 && areShowTimesComplete) {
            hiddenScheduleTextView.visibility = View.GONE
            hiddenScheduleTextView.text = ""
            showtimeContainerLayout.visibility = View.GONE
            showTimeTextView.setText(R.string.no_shows_today)
            showtimeContainerLayout.visibility = View.GONE
        } else if (entryList.size < 2 && areShowTimesComplete) {
            // One entry, already past: shows the no-more-shows text.
            showTimesHiddenLayout.visibility = View.GONE
            showTimeTextView.setText(R.string.no_more_shows_today)
            hiddenScheduleTextView.setText(R.string.show_schedule)
        } else if (entryList.size > 0) {
            // For example, three entries with one still ahead take the single-future branch; two
            // still ahead show the first future time with the toggle kept.
            showtimeContainerLayout.visibility = View.VISIBLE
            // Several entries, all past: shows the no-more-shows text.
            if (entryList.size > 1 && areShowTimesComplete) {
                showTimesHiddenLayout.visibility = View.GONE
                showTimeTextView.setText(R.string.no_more_shows_today)
                hiddenScheduleTextView.setText(R.string.show_schedule)
            } else if (entryList.size == 1 && areShowTimesComplete) {
                hiddenScheduleTextView.visibility = View.GONE
                hiddenScheduleTextView.text = ""
            } else if (!areShowTimesComplete && allFuturePlayTimes.size == 1) {
                // Exactly one future time is shown alone, without the toggle.
                showTimesHiddenLayout.visibility = View.GONE
                val entry = allFuturePlayTimes[0]
                setTimeText(timeZone, entry, showTimeTextView)
                hiddenScheduleTextView.visibility = View.GONE
                hiddenScheduleTextView.text = ""
            } else {
                // Shows the first collected future time, which is the earliest only if the
                // schedule lists entries in time order.
                val entry = allFuturePlayTimes[0]
                setTimeText(timeZone, entry, showTimeTextView)
            }
        }
    }

    /**
     * The first call creates and observes the status LiveData, and the observer then renders;
     * later calls only ask it to refresh.
     */
    private fun getWaitTimes() {
        if (mPoiStatusLiveData == null) {
            mPoiStatusLiveData = mMapsModuleViewModel.getPoiStatusLiveData()
            // Observed with the fragment as owner, so it stays subscribed across view recreation.
            mPoiStatusLiveData?.observe(this, poiStatusLiveDataObserver)
        } else {
            mPoiStatusLiveData!!.refreshWaitTimes()
        }
    }

    /**
     * Shows the just-updated text at 0 minutes, otherwise the updated text, the count and the
     * min-ago text, and then advances the counter.
     */
    private fun updateWaitTimesLastUpdatedText() {
        // Only update the label while wait times are shown.
        if (mMapsModuleViewModel.shouldShowWaitTimes()) {
            // The counter is 0 right after onResume and after each refresh in the runnable.
            if (minutesLastUpdated == 0) {
                waitTimesUpdatedTextView?.text = getString(R.string.wait_times_just_updated)
            } else {
                val lastUpdatedText = "${getString(R.string.wait_time_updated)}$minutesLastUpdated ${
                getString(R.string.min_ago)}"
                waitTimesUpdatedTextView?.text = lastUpdatedText
            }
            minutesLastUpdated++
            if (minutesLastUpdated >= 5) {
                // Wraps the counter at 5 so the label never counts past 4 minutes.
                minutesLastUpdated = 0
            }
        }
    }

    /**
     * Anchors the walk button to the wait-times banner or to the collapsing toolbar, then shows it
     * with the walk time and adjusts the title margin.
     */
    private fun setWalkFABAnchorId(isSigningPromptShown: Boolean) {
        val params = walkFAB.layoutParams as CoordinatorLayout.LayoutParams
        if (isSigningPromptShown) {
            params.anchorId = waitTimesTextView.id
        } else {
            params.anchorId = collapsingToolbarLayout.id
        }
        walkFAB.layoutParams = params
        walkFAB.show()
        walkTimeTextView.visibility = View.VISIBLE
        makeTitleTextViewSmallerForWalkingFab()
    }

    /**
     * Lets the view model react to leaving the detail screen before the normal back press.
     */
    fun onBackPressedPoiDetail() {
        mMapsModuleViewModel.mapPressedInPoiDetail()
        requireActivity().onBackPressed()
    }

    /**
     * Stops the countdown so it does not tick while stopped; a later resume asks for a new CTA,
     * which starts a new timer.
     */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        timer = null
    }

    /**
     * Factories and the argument keys read in onCreate.
     */
    companion object {

        const val TAG_ACTION_MENU_VIEW = "menuview"
        private const val TAG = "PoiDetailFragment"
        /**
         * @return A new instance of PoiDetailFragment
         */
        @JvmStatic
        fun newInstance(poi: Poi, walkingTime: String?, isParkSystemOpen: Boolean = false) =
            PoiDetailFragment().apply {
                // Builds from a full POI with no id argument, so onActivityCreated takes the
                // direct path.
                arguments = Bundle().apply {
                    putParcelable(ARG_POI, poi)
                    putBoolean(ARG_IS_PARK_SYSTEM_OPEN, isParkSystemOpen)
                    // Left out when null; getString then returns null in onCreate.
                    if (walkingTime != null) {
                        putString(ARG_WALKING_TIME, walkingTime)
                    }
                }
            }

        /**
         * @return A new instance of PoiDetailFragment
         */
        @JvmStatic
        fun newInstance(poiId: String, moduleListener: MapsModuleListener?) =
            PoiDetailFragment().apply {
                arguments = Bundle().apply {
                    // Only the id is stored, so onActivityCreated loads the POI through
                    // getPoiLiveData.
                    putString(ARG_POI_ID, poiId)
                }
                // Set on the instance, not in the arguments, so a recreated fragment falls back to
                // the MapsModule default.
                this.moduleListener = moduleListener
            }

        /**
         * Bundle keys; onCreate reads them under the same names.
         */
        const val ARG_POI = "arg-poi"
        const val ARG_POI_ID = "arg-poi-id"
        const val ARG_WALKING_TIME = "arg-walking-time"
        const val ARG_IS_PARK_SYSTEM_OPEN = "isParkSystemOpen"
        const val CONTAINER_VIEW_ID = "container_view_id"
        /**
         * Screen name passed with location checks and banner notifications.
         */
        const val SCREEN_POI_DETAILS = "POIDetails"
    }
}
