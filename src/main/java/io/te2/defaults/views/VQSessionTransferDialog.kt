/*
 * Shows a full-screen dialog where the user picks a guest count and enters an email to transfer a
 * queue session. The upper bound comes from fastTrackView.personsInQueue, and the plus and minus
 * buttons move currentCount within that range. Tapping the button first runs a test
 * transferSession call. If it succeeds, a confirmation modal is handed to the activity-scoped view
 * model, and the modal's confirm action runs the real transfer. All coroutines run on the main
 * dispatcher under job, whose children are cancelled when the view is destroyed.
 */
package io.te2.defaults.views

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.renvodex.te2.core.model.BasicModalDTO
import com.renvodex.te2.core.util.KeyboardUtils
import com.renvodex.te2.core.view.SnackNotificationBar
import io.te2.defaults.R
import io.te2.defaults.databinding.VqSessionTransferDialogBinding
import io.te2.qsmart.view.FastTrackView
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class VQSessionTransferDialog : DialogFragment(), CoroutineScope {

	/**
	 * Lower bound of the counter: setButtonStatus disables minus once currentCount reaches it.
	 */
	private val minCount: Int = 1
	private var maxCount: Int = 1
	/**
	 * Changed only by the plus and minus listeners, which setButtonStatus keeps within minCount
	 * and maxCount by disabling the button at each edge.
	 */
	private var currentCount: Int = 1

	companion object {
		/**
		 * fastTrackView is set only here; a dialog the system recreates without it closes.
		 */
		fun newInstance(fastTrackView: FastTrackView): VQSessionTransferDialog {
			val dialogFragment = VQSessionTransferDialog()
			dialogFragment.fastTrackView = fastTrackView
			return dialogFragment
		}
	}

	private lateinit var fastTrackView: FastTrackView
	private lateinit var binding: VqSessionTransferDialogBinding
	private val viewModel: VirtualQueueManagementViewModel by activityViewModels()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding = VqSessionTransferDialogBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Returning here skips initViews, which would otherwise read the uninitialized lateinit
		// and throw.
		if (!::fastTrackView.isInitialized) return dismissAllowingStateLoss()

		initViews()
	}

	override fun onStart() {
		super.onStart()
		// Makes the window match the parent in both directions and stops taps outside it from
		// cancelling the dialog; does nothing when no dialog is attached.
		dialog?.apply {
			window?.setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
			setCanceledOnTouchOutside(false)
		}
	}

	override fun onDestroyView() {
		// Cancels only in-flight transfer coroutines, so they cannot touch binding after the view
		// is gone, while job stays active for a recreated view.
		job.cancelChildren()
		super.onDestroyView()
	}

	override fun getTheme() = R.style.FullScreenDialogTheme

	private fun initViews() {
		initCounter(fastTrackView.personsInQueue)

		val sessionTransferError = getString(R.string.virtual_queue_transfer_session_error_message)
		binding.toolbar.setNavigationOnClickListener {
			dismiss()
		}

		binding.vqTransferDescriptionTv.text = getString(R.string.virtual_queue_transfer_session_desc_1, maxCount)
		binding.vqTransferCtaButton.setOnClickListener {
			// The spinner is shown before validation, so each branch below must hide it again or
			// leave it to a later step.
			binding.vqTransferProgressBar.visibility = View.VISIBLE
			KeyboardUtils.hideSoftKeyboard(context, view)
			val email = binding.vqTransferEmailLayout.value
			// Both the non-empty check and the platform email pattern must pass; otherwise the
			// email field shows the required-email error.
			if(email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				val modalDesc = getString(R.string.virtual_queue_transfer_session_modal_desc, currentCount.toString(), email)
				val confirmModal = BasicModalDTO(
					title = getString(R.string.virtual_queue_transfer_session_modal_title),
					text = modalDesc,
					confirmationButtonText = getString(R.string.virtual_queue_transfer_now_cta),
					dismissButtonText = getString(R.string.cancel)
				) {
					// Confirm action: a non-null result dismisses the dialog and reports success,
					// while null hides the spinner and shows the error snackbar.
					launch {
						binding.vqTransferProgressBar.visibility = View.VISIBLE
						// The count sent is maxCount minus currentCount, for example
						// personsInQueue 4 with currentCount 3 sends 1.
						viewModel.transferSession(email, maxCount - currentCount, testTransfer = false)?.let {
							dismiss()
							viewModel.successfullyTransfer(getString(R.string.virtual_queue_transfer_session_success_message))
						} ?: run {
							binding.vqTransferProgressBar.visibility = View.GONE
							SnackNotificationBar({}, {}).show(binding.vqTransferLayout, sessionTransferError)
						}
					}
				}
				// Check the transfer first, then ask the user to confirm it
				launch {
					// The same arguments are sent with testTransfer true, so the modal only
					// appears when this check returns non-null.
					viewModel.transferSession(email, maxCount - currentCount, testTransfer = true)?.let {
						binding.vqTransferProgressBar.visibility = View.GONE
						viewModel.transferSessionClicked(confirmModal)
					} ?: run {
						binding.vqTransferProgressBar.visibility = View.GONE
						SnackNotificationBar({}, {}).show(binding.vqTransferLayout, sessionTransferError)
					}
				}
			} else {
				binding.vqTransferProgressBar.visibility = View.GONE
				binding.vqTransferEmailLayout.setError(getString(R.string.te2_user_error_required_email))
			}
		}
	}

	private fun initCounter(maxGuests: Int) {
		// maxCount is set before setButtonStatus and the label read it, so the initial button
		// state reflects the real bound.
		maxCount = maxGuests
		binding.vqmOptionPlusTv.setOnClickListener {
			currentCount++
			binding.vqmCounterTv.text = it.context.getString(
				com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker, currentCount, maxCount
			)
			setButtonStatus()
		}

		binding.vqmOptionMinusTv.setOnClickListener {
			currentCount--
			binding.vqmCounterTv.text = it.context.getString(
				com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker, currentCount, maxCount
			)
			setButtonStatus()
		}

		// Sets the starting enabled state; if maxGuests is 1 or less, both buttons start disabled.
		setButtonStatus()
		binding.vqmCounterTv.text = binding.vqmCounterTv.context.getString(
			com.example.qsmart.R.string.virtual_queue_management_no_reservation_count_quantity_picker, currentCount, maxCount
		)
	}

	private fun setButtonStatus() {
		if (currentCount >= maxCount) {
			// Alpha 76 of 255 dims the disabled button, and 255 restores it when enabled.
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
	 * Parent job for every launch in this dialog; combined with Dispatchers.Main, the coroutines
	 * can update views directly.
	 */
	val job: CompletableJob = Job()
	override val coroutineContext: CoroutineContext
		get() = job + Dispatchers.Main
}
