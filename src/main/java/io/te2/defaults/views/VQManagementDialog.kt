/*
 * Shows a full-screen dialog for one virtual-queue attraction, where the user books a reservation
 * with a party-size counter, browses and cancels active reservations, or sees an error. The dialog
 * config passed to newInstance selects which attraction is read from the maps view model's
 * wait-time stream, and how. Setup runs in this order: onCreate reads the config, onViewCreated
 * builds the adapters once resumed, and setObservers wires the LiveData and only then requests
 * reservation info. Each view state from the shared view model switches groups of views on or off
 * and dispatches to one display method. The progress bar is shown before each view-model request
 * and hidden by whichever observer reports back.
 */
package io.te2.defaults.views

import android.app.AlertDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solleto.queueing.dto.QueueingPoi
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.model.FromHomeConfig
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.ReplaceConfig
import com.renvodex.te2.core.model.StandardConfig
import com.renvodex.te2.core.model.VQManagementDialogConfig
import com.renvodex.te2.core.model.VQNotificationConfig
import com.renvodex.te2.core.util.ImageUtils
import io.te2.defaults.R
import io.te2.defaults.databinding.VqueueManagementScreenDialogBinding
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.ActiveReservationState
import io.te2.qsmart.model.ErrorBooking
import io.te2.qsmart.model.ErrorCanceling
import io.te2.qsmart.model.ErrorClosed
import io.te2.qsmart.model.ErrorState
import io.te2.qsmart.model.NoAvailableEntitlementState
import io.te2.qsmart.model.NoReservationState
import io.te2.qsmart.model.NotificationErrorState
import io.te2.qsmart.model.NotificationNoAddedTicketsErrorState
import io.te2.qsmart.model.ReservationErrorCall
import io.te2.qsmart.model.ReservationErrorState
import io.te2.qsmart.model.errorMessage
import io.te2.qsmart.view.AddOnsAdapter
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

class VQManagementDialog : DialogFragment() {

    /**
     * Scoped to the activity, so this view model outlives each dialog instance and keeps its state
     * between showings.
     */
    private val viewModel: VirtualQueueManagementViewModel by activityViewModels()
    /**
     * Also activity-scoped; it supplies POI wait times, the cancel and replace tool tips, and the
     * POI detail CTA.
     */
    internal val mMapsModuleViewModel: MapsModuleViewModel by activityViewModels()

    /**
     * Null until the lifecycle reaches RESUMED, because the adapter is created inside
     * launchWhenResumed; observers therefore reach it through safe calls.
     */
    private var addOnsAdapter: AddOnsAdapter? = null
    internal var activeReservationAdapter: ActiveReservationAdapter? = null

    internal lateinit var binding: VqueueManagementScreenDialogBinding

    /**
     * Set in onCreate from the fragment arguments, so the dialog must be built through newInstance
     * before any lifecycle callback reads it.
     */
    private lateinit var dialogConfig: VQManagementDialogConfig

    private var errorDialog: AlertDialog? = null

    /**
     * Lower bound of the party-size counter; maxCount and currentCount are replaced by initCounter
     * for each no-reservation state.
     */
    private val minCount = 1
    private var maxCount = 1
    internal var currentCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the argument is missing or of another type.
        dialogConfig = arguments?.get(DIALOG_CONFIG) as VQManagementDialogConfig
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VqueueManagementScreenDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener {
            this.dismiss()
        }

        // The adapters and pager callbacks are created only once the fragment is resumed, while
        // setObservers below runs at once.
        lifecycleScope.launchWhenResumed {
            addOnsAdapter =
                AddOnsAdapter(QSmartModule.getCurrencyCode()) {
                    // Dismisses first, then hands the tapped add-on to the view model.
                    this@VQManagementDialog.dismiss()
                    viewModel.onUpgradeNowClicked(it)
                }

            binding.addOnRecyclerView.adapter = addOnsAdapter
            ViewCompat.setNestedScrollingEnabled(binding.addOnRecyclerView, false)

            // The adapter reports a reservation id; cancellation runs only from the tool-tip
            // callback, and its completion refreshes both the reservation list and the CTA in the
            // maps view model.
            activeReservationAdapter =
                ActiveReservationAdapter { reservationId: String ->
                    mMapsModuleViewModel.openVirtualQueueCancelToolTipClicked {
                        binding.vqmProgressBar.visibility = View.VISIBLE
                        viewModel.cancelReservation(reservationId) {
                            mMapsModuleViewModel.refreshVQReservations()
                            mMapsModuleViewModel.refreshVirtualQueueCTA()
                        }
                    }
                }

            binding.activeReservationViewPager.adapter = activeReservationAdapter
            binding.activeReservationViewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // Positions are zero-based, so page 0 of 3 reads as 1 of 3.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    activeReservationAdapter?.let { adapter ->
                        binding.vqmActiveReservationMultipleCountTV.text = getString(
                            R.string.virtual_queue_management_active_reservation_multiple_count,
                            position + 1,
                            adapter.list.size
                        )
                        updatePagerHeight(position, binding.activeReservationViewPager)
                    }

                }
            })
            val vto: ViewTreeObserver = binding.activeReservationViewPager.viewTreeObserver
            // Runs on every layout pass, so the pager follows height changes of the current page
            // after its content is bound.
            vto.addOnGlobalLayoutListener {
                val pos = binding.activeReservationViewPager.currentItem
                updatePagerHeight(pos, binding.activeReservationViewPager)
            }
        }
        setObservers()
    }

    override fun getTheme(): Int = R.style.FullScreenDialogTheme

    override fun onStart() {
        super.onStart()
        // Sizes the window to fill the screen and blocks dismissal by tapping outside it.
        val dialog: Dialog? = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with the clear call in setObservers: because the view model is activity-scoped,
        // its state otherwise survives into the next dialog instance.
        viewModel.clearVQManagementViewState()
    }

    /**
     * ViewPager2 holds its pages in an internal RecyclerView at child index 0; if the page at this
     * position has no view holder yet, nothing is resized.
     */
    internal fun updatePagerHeight(position: Int, activeReservationViewPager: ViewPager2) {
        val child: View =
            (activeReservationViewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(
                position
            )?.itemView ?: return
        updatePagerHeightForChild(child, activeReservationViewPager)
    }

    private fun updatePagerHeightForChild(view: View, pager: ViewPager2) {
        // Posted so the child has been laid out and its width is known before it is measured.
        view.post {
            val wMeasureSpec: Int =
                View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val hMeasureSpec: Int =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(wMeasureSpec, hMeasureSpec)
            // Writing layoutParams requests a new layout, which fires the global layout listener
            // again; the comparison ends that loop once the heights match.
            if (pager.layoutParams.height != view.measuredHeight) {
                val lp = pager.layoutParams
                lp.height = view.measuredHeight
                pager.layoutParams = lp
            }
        }
    }

    private fun setObservers() {

        // Every branch hides the progress bar and then shows a modal alert built from one of three
        // fixed booking, canceling or closed messages.
        viewModel.vqErrorDialogLiveData.observe(viewLifecycleOwner, EventObserver {
            binding.vqmProgressBar.visibility = View.GONE
            displayErrorDialog(
                when (it) {
                    ErrorBooking -> getString(com.example.qsmart.R.string.virtual_queue_management_no_reservation_error_booking)
                    ErrorCanceling -> getString(com.example.qsmart.R.string.virtual_queue_management_no_reservation_error_canceling)
                    ErrorClosed -> getString(com.example.qsmart.R.string.virtual_queue_management_no_reservation_error_closed)
                }
            )
        })

        // An empty list leaves the add-on group as it was, so the group is only ever shown here,
        // never hidden.
        viewModel.vqAddonsListLiveData.observe(viewLifecycleOwner, EventObserver { addOnList ->
            if (addOnList.isNotEmpty()) {
                binding.vqmAddOnGroup.visibility = View.VISIBLE
                addOnsAdapter?.setData(addOnList)
            }
        })

        viewModel.stopLoadingLiveData.observe(viewLifecycleOwner, EventObserver {
            binding.vqmProgressBar.visibility = View.GONE
        })

        viewModel.poiExpiredReservationErrorLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // Unlike displayError, this keeps the reservation section visible and only adds
                // the error text.
                displayErrorWithReservationSection(getString(R.string.virtual_queue_management_expired_reservation_error))
            }
        )

        // Runs before the observer attaches below.
        viewModel.clearVQManagementViewState()

        // Group visibilities are reset for every state before the matching display method runs, so
        // a state never inherits views left visible by the one before.
        viewModel.vqManagementViewStateLiveData.observe(viewLifecycleOwner) { state ->
            val isNoReservationState = state is NoReservationState
            binding.reservationSectionGroup.visibility =
                if (isNoReservationState) View.VISIBLE else View.GONE
            binding.noReservationSectionGroup.visibility =
                if (isNoReservationState) View.VISIBLE else View.GONE
            val isErrorState = state is ErrorState
            binding.vqmErrorGroup.visibility = if (isErrorState) View.VISIBLE else View.GONE
            val isActiveReservationState = state is ActiveReservationState
            binding.activeReservationSectionGroup.visibility =
                if (isActiveReservationState) View.VISIBLE else View.GONE
            // Always hidden here; displayActiveReservationState shows it again when there is more
            // than one reservation.
            binding.multipleActiveReservationSectionGroup.visibility =
                View.GONE

            // The first matching branch wins, so the ErrorState check comes before the
            // ReservationErrorState and notification checks.
            when {
                isNoReservationState -> displayNoReservationState(state as NoReservationState)
                isActiveReservationState -> displayActiveReservationState(state as ActiveReservationState)
                isErrorState -> displayError(getString(R.string.virtual_queue_management_no_reservation_error))
                state is ReservationErrorState -> displayReservationError(state)
                state is NotificationErrorState -> displayError(getString(R.string.virtual_queue_management_no_reservation_error_notifications))
                state is NotificationNoAddedTicketsErrorState -> displayError(getString(R.string.virtual_queue_management_no_added_tickets_error_notifications))
                state is NoAvailableEntitlementState -> displayNoAvailableEntitlementState(state)
            }
            binding.vqmProgressBar.visibility = View.GONE
        }

        binding.vqmProgressBar.visibility = View.VISIBLE
        // Requested only after all observers are registered, so the resulting state is observed.
        viewModel.getReservationInfo(dialogConfig)

        // Each config type watches wait-time updates and refreshes the reservation state for its
        // own POI: three look up queueingPoiId in poiIdMap, while VQNotificationConfig looks up
        // poiId in te2PoiIdMap. Only FromHomeConfig and VQNotificationConfig pass a reservation
        // id, and only the notification case passes the extra true flag. A POI absent from the map
        // skips the refresh.
        when (dialogConfig) {
            is FromHomeConfig -> {
                mMapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(viewLifecycleOwner) {
                    val poi = it?.poiIdMap?.get((dialogConfig as FromHomeConfig).queueingPoiId)
                    poi?.let {
                        viewModel.refreshReservationState(
                            it,
                            poi.id,
                            (dialogConfig as FromHomeConfig).reservationId
                        )
                    }
                }
            }

            is ReplaceConfig -> {
                mMapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(viewLifecycleOwner) {
                    val poi = it?.poiIdMap?.get((dialogConfig as ReplaceConfig).queueingPoiId)
                    poi?.let {
                        viewModel.refreshReservationState(it, poi.id)
                    }
                }
            }

            is StandardConfig -> {
                mMapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(viewLifecycleOwner) {
                    val poi = it?.poiIdMap?.get((dialogConfig as StandardConfig).queueingPoiId)
                    poi?.let {
                        viewModel.refreshReservationState(it, poi.id)
                    }
                }
            }

            is VQNotificationConfig -> {
                mMapsModuleViewModel.virtualQueuePoiWaitTimesLiveData.observe(viewLifecycleOwner) {
                    val poi = it?.te2PoiIdMap?.get((dialogConfig as VQNotificationConfig).poiId)
                    poi?.let {
                        viewModel.refreshReservationState(
                            it,
                            poi.id,
                            (dialogConfig as VQNotificationConfig).reservationId,
                            true
                        )
                    }
                }
            }
            else -> Unit
        }
    }

    private fun displayNoReservationState(viewState: NoReservationState) {
        // Sets the counter to its maximum before the texts that show it.
        initPoi(viewState.queueingPoi, viewState.poi)
        initCounter(viewState.maxCount)

        binding.vqManagementHeadlineTv.text =
            getString(R.string.virtual_queue_management_no_reservation_headline)
        binding.vqManagementDescriptionTv.text =
            getString(
                com.example.qsmart.R.string.virtual_queue_management_no_reservation_description,
                viewState.maxCount
            )
        binding.vqManagementCtaRigthText.apply {
            // Whole minutes until the estimated ready time; below 1 the left and right CTA texts
            // are hidden and the centered text is shown instead.
            val readyIn = calculateEstimatedReadyTime(viewState.estimatedReadyTime)
            if (readyIn.toInt() >= 1) {
                text = context.getString(
                    com.example.qsmart.R.string.virtual_queue_management_no_reservation_ride_in,
                    readyIn
                )
            } else {
                binding.vqManagementCtaLeftText.visibility = View.GONE
                binding.vqManagementCtaRigthText.visibility = View.GONE
                binding.vqManagementCtaCenterText.visibility = View.VISIBLE
            }
        }
        binding.vqManagementCta.setOnClickListener {
            // Replacing an existing reservation first asks for confirmation through the maps view
            // model, and only the modal's positive action books, passing true as the second
            // argument.
            if (dialogConfig is ReplaceConfig) {
                val basicDialogDTO = BasicModalDTO(
                    getString(R.string.virtual_queue_replace_confirmation_modal_title),
                    getString(R.string.virtual_queue_replace_confirmation_modal_description),
                    getString(R.string.virtual_queue_replace_confirmation_modal_yes),
                    getString(R.string.virtual_queue_replace_confirmation_modal_no),
                    {
                        binding.vqmProgressBar.visibility = View.VISIBLE
                        viewModel.confirmReservation(currentCount, true)
                    }
                )
                mMapsModuleViewModel.openVirtualQueueReplaceToolTipClicked(
                    basicDialogDTO
                )
            } else {
                // Books immediately with the party size currently chosen on the counter.
                binding.vqmProgressBar.visibility = View.VISIBLE
                viewModel.confirmReservation(currentCount)
            }
        }
    }

    private fun displayActiveReservationState(viewState: ActiveReservationState) {
        val poi = initPoi(viewState.queueingPoi, viewState.poi)
        // Each reservation is copied with the POI name and image pair from initPoi, which is null
        // when neither POI is present.
        val activeReservations = viewState.activeReservations.map { it.copy(nameAndImageUrl = poi) }
        activeReservationAdapter?.setData(activeReservations)

        val reservationCount: Int = activeReservations.size
        if (reservationCount > 1) {

            // With several reservations the error strip is reused to show a notice, even though
            // the state observer hid it for this state.
            binding.vqmErrorGroup.visibility = View.VISIBLE
            binding.vqmErrorTv.text =
                getString(R.string.virtual_queue_management_active_reservation_multiple)
            binding.multipleActiveReservationSectionGroup.visibility =
                View.VISIBLE
            binding.vqmActiveReservationMultipleCountTV.text = getString(
                R.string.virtual_queue_management_active_reservation_multiple_count, 1,
                reservationCount
            )
            // A positive drag of one full pager width moves the content right, back to the
            // previous page; the negative value below moves forward to the next page.
            binding.vqmActiveReservationMultiplePreviousSelector.setOnClickListener {
                val dragAmount = binding.activeReservationViewPager.width.toFloat()
                binding.activeReservationViewPager.beginFakeDrag()
                binding.activeReservationViewPager.fakeDragBy(dragAmount)
                binding.activeReservationViewPager.endFakeDrag()
            }
            binding.vqmActiveReservationMultipleNextSelector.setOnClickListener {
                val dragAmount =
                    binding.activeReservationViewPager.width.toFloat() * -1
                binding.activeReservationViewPager.beginFakeDrag()
                binding.activeReservationViewPager.fakeDragBy(dragAmount)
                binding.activeReservationViewPager.endFakeDrag()
            }
        }

        // The reservation with the earliest enter time drives the POI detail CTA
        viewState.activeReservations.minByOrNull { it.enterTime }?.also {
            // Not reached for an empty reservation list, since minByOrNull then yields null.
            mMapsModuleViewModel.showVirtualQueueCTAReservationActiveOnPoiDetail(
                it.enterTime,
                it.useByTime,
                it.isQueueingStateOnHold,
                viewState.queueingPoi,
                it.isCancelable
            )
        }
    }

    private fun displayError(errorMessage: String) {
        // Hides the booking section as well, so only the error remains.
        binding.reservationSectionGroup.visibility = View.GONE
        binding.vqmErrorGroup.visibility = View.VISIBLE
        binding.vqmErrorTv.text = errorMessage
    }

    private fun displayReservationError(state: ReservationErrorState) {
        // Prefers the message carried by the state; otherwise the fallback depends on which call
        // failed, beginning or confirming the reservation.
        val message =
            state.errorMessage(context) ?: when (state.reservationErrorCall) {
                ReservationErrorCall.BEGIN_RESERVATION -> getString(com.example.qsmart.R.string.virtual_queue_management_no_reservation_general_error)
                ReservationErrorCall.CONFIRM_RESERVATION -> getString(com.example.qsmart.R.string.virtual_queue_management_no_reservation_error_booking)
            }
        displayErrorDialog(message)
    }

    private fun displayErrorWithReservationSection(errorMessage: String) {
        binding.vqmErrorGroup.visibility = View.VISIBLE
        binding.vqmErrorTv.text = errorMessage
    }

    private fun displayNoAvailableEntitlementState(viewState: NoAvailableEntitlementState) {
        // Hides the whole top layout and does not read the state's fields.
        binding.topLayout.visibility = View.GONE
    }

    private fun displayErrorDialog(errorMessage: String) {

        // No dialog is shown once the fragment is detached from its activity; the last dialog
        // built is kept in errorDialog.
        activity?.let { ctx ->
            errorDialog = AlertDialog.Builder(ctx)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.dismiss) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
            errorDialog?.show()
        }
    }

    /**
     * Starts at the maximum, so plus is disabled at once. With maxCount 4 it shows 4 of 4, and one
     * tap on minus gives 3 with both buttons enabled. With maxCount 1 both buttons are disabled.
     * Each call replaces the listeners set by the previous one.
     */
    private fun initCounter(maxCount: Int) {
        this.maxCount = maxCount
        currentCount = maxCount

        binding.vqmOptionPlusTv.setOnClickListener {
            currentCount++
            binding.vqmCounterTv.text = it.context.getString(
                com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker,
                currentCount,
                this.maxCount
            )
            // Re-evaluates the bounds after every change, which disables the button before the
            // count can go past minCount or maxCount.
            setButtonStatus()
        }

        binding.vqmOptionMinusTv.setOnClickListener {
            currentCount--
            binding.vqmCounterTv.text = it.context.getString(
                com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker,
                currentCount,
                this.maxCount
            )
            setButtonStatus()
        }
        setButtonStatus()
        binding.vqmCounterTv.apply {
            text = context.getString(
                com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker,
                currentCount,
                maxCount
            )
        }
    }

    /**
     * Returns the name and image URL pair that is attached to active reservations. The queueing
     * POI wins: its first image path is used, falling back to the POI's image URL, then to an
     * empty string. When both arguments are null, nothing is displayed and null is returned.
     */
    private fun initPoi(queueingPoi: QueueingPoi?, poi: Poi?): Pair<String, String>? {
        var url = ""
        return when {
            queueingPoi != null -> {
                url = queueingPoi.imagePaths.firstOrNull() ?: run {
                    poi?.image?.url ?: ""
                }
                displayImage(url, poi)
                binding.vqManagementPoiNameTv.text = queueingPoi.name
                return queueingPoi.name to url
            }

            poi != null -> {
                url = poi.image?.url ?: ""
                displayImage(url, poi)
                binding.vqManagementPoiNameTv.text = poi.name
                return poi.name.orEmpty() to url
            }

            else -> null
        }
    }

    private fun displayImage(poiImageUrl: String, poi: Poi?) {
        val activity = getActivity() ?: return
        // Uses the marker icon drawable when the POI has one, and the placeholder marker
        // otherwise, as the image's fallback drawable.
        val id = poi?.markerIcon?.id?.let {
            ImageUtils.loadDrawable(activity, it).second
        } ?: ContextCompat.getDrawable(activity, R.drawable.img_placeholder_poi_marker)
        ImageUtils.loadRoundedImage(
            activity,
            poiImageUrl,
            binding.vqManagementPoiImageIv,
            id!!,
            R.drawable.img_placeholder_poi_marker
        )
    }

    private fun setButtonStatus() {
        if (currentCount >= maxCount) {
            // An alpha of 76 out of 255 dims the disabled button, while 255 restores full opacity.
            binding.vqmOptionPlusTv.background?.alpha = 76
            binding.vqmOptionPlusTv.isEnabled = false
        } else {
            binding.vqmOptionPlusTv.background?.alpha = 255
            binding.vqmOptionPlusTv.isEnabled = true
        }

        if (currentCount <= minCount) {
            binding.vqmOptionMinusTv.background?.alpha = 76
            binding.vqmOptionMinusTv.isEnabled = false
        } else {
            binding.vqmOptionMinusTv.background?.alpha = 255
            binding.vqmOptionMinusTv.isEnabled = true
        }
    }

    /**
     * Whole minutes from now until the ISO timestamp. java.time is used on API 26 and above,
     * Joda-Time below. toMinutes truncates toward zero, so 150000 ms gives 2, 59000 ms gives 0,
     * and a past time gives a negative value. A string that cannot be parsed throws.
     */
    private fun calculateEstimatedReadyTime(estimatedReadyTime: String): Long {
        val diffMillis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val booking = ZonedDateTime.parse(estimatedReadyTime)
            // Using the booking's zone does not change the difference, because both values are
            // converted to epoch milliseconds.
            val now = ZonedDateTime.now(booking.zone)

            val bookingInMillis = booking.toInstant().toEpochMilli()
            val nowInMillis = now.toInstant().toEpochMilli()

            bookingInMillis - nowInMillis
        } else {
            val booking =
                org.joda.time.DateTime(estimatedReadyTime)
            val now = org.joda.time.DateTime.now().withZone(booking.zone)
            booking.millis - now.millis
        }
        return TimeUnit.MILLISECONDS.toMinutes(diffMillis)
    }

    companion object {
        const val DIALOG_CONFIG = "DIALOG_CONFIG"

        /**
         * The config must be Parcelable to travel in the arguments bundle, which onCreate reads
         * back under DIALOG_CONFIG.
         */
        fun newInstance(dialogConfig: VQManagementDialogConfig): VQManagementDialog {
            val vqManagementDialog = VQManagementDialog()
            val args = Bundle().apply {
                putParcelable(DIALOG_CONFIG, dialogConfig)
            }
            vqManagementDialog.arguments = args
            return vqManagementDialog
        }
    }

}
