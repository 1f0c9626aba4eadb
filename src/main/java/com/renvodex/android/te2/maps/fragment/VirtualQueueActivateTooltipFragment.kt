/*
 * Shows the activation sheet and activates through the view model shared with the activity, inside
 * the fragment's lifecycle scope. It then closes itself and, for partial or failed results, shows
 * an alert over the activity.
 */
package com.renvodex.android.te2.maps.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.FailedActivation
import com.renvodex.te2.core.PartialActivation
import com.renvodex.te2.core.SuccessfulActivation
import com.renvodex.te2.core.model.ActivateSessionModalDTO
import kotlinx.coroutines.launch

/**
 * Bottom sheet asking the guest to activate their virtual queue passes, one line per pass group.
 * Activate hands the groups to the activity's maps view model; once any of them is activated,
 * onActivationComplete gets the context so the caller can refresh its virtual queue state. It must
 * be created through newInstance, because initViews reads the groups without checking whether they
 * were set.
 */
class VirtualQueueActivateTooltipFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the activity, so any state it changes outlives this sheet.
     */
    private val mapsModuleViewModel: MapsModuleViewModel by activityViewModels()

    /**
     * Set only by newInstance. Reading a lateinit before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activateSessionModalDTO: List<ActivateSessionModalDTO>
    /**
     * Receives the fragment's context, which is null once the fragment is no longer attached.
     */
    private lateinit var onActivationComplete: (Context?) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of super is ignored; the view comes from the activity's inflater.
        super.onCreateView(inflater, container, savedInstanceState)
        // The same title, text and two buttons as the cancel tooltip.
        return LayoutInflater.from(requireActivity())
            .inflate(R.layout.fragment_virtual_queue_cancel_tooltip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tool_tip_title).text =
            getString(R.string.virtual_queue_activate_tooltip_title)
        // count is only filled in by the virtual queue management; the maps CTA leaves it at 0,
        // so the number of entitlement ids stands in for it.
        requireView().findViewById<TextView>(R.id.tool_tip_description).apply {
            // One line per group. A group with count 0 and 3 entitlement ids shows 3; a group with
            // count 2 shows 2, whatever its ids.
            text = activateSessionModalDTO.joinToString("\n") {
                getString(
                    R.string.virtual_queue_activate_tooltip_pass,
                    if (it.count > 0) it.count else it.entitlementsIds.size,
                    it.entitlementName
                )
            }
            visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.no_button).apply {
            text = getString(R.string.cancel)
            // Cancel only closes the sheet; nothing is activated.
            setOnClickListener { dismiss() }
        }
        requireView().findViewById<Button>(R.id.yes_button).apply {
            text = getString(R.string.vq_entitlement_activate_cta)
            setOnClickListener {
                // Disabled first so that repeated taps cannot activate twice.
                isEnabled = false
                activate()
            }
        }
    }

    private fun activate() {
        // Taken before the coroutine starts, because requireActivity would throw once dismiss has
        // detached the fragment, and the alert still needs a host.
        val activity = requireActivity()
        lifecycleScope.launch {
            val status = mapsModuleViewModel.activateVirtualQueue(activateSessionModalDTO)
            // A partial activation still changed the guest's state, so the caller refreshes too.
            if (status != FailedActivation) {
                // context, not requireContext, so a detached fragment passes null instead of
                // throwing.
                onActivationComplete(context)
                // the screens' call to action follows the activated session
                mapsModuleViewModel.refreshVQReservations()
            }
            // Dismissed for every status, so the alert appears on its own.
            dismiss()
            // Success gives no alert; the other two statuses choose the message.
            val errorMessage = when (status) {
                SuccessfulActivation -> null
                PartialActivation -> R.string.virtual_queue_partially_activated_error_message
                FailedActivation -> R.string.virtual_queue_activation_failed_message
            }
            errorMessage?.let {
                // Built on the captured activity, because this fragment has been dismissed by now.
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(it))
                    .setPositiveButton(activity.getString(R.string.dismiss)) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }

    companion object {
        /**
         * Tag for adding the sheet to a fragment manager and finding it there.
         */
        const val TAG = "VirtualQueueActivateTooltipFragment"

        @JvmStatic
        fun newInstance(
            dto: List<ActivateSessionModalDTO>,
            onActivationComplete: (Context?) -> Unit
        ): VirtualQueueActivateTooltipFragment {
            // Both values are set on the instance, not in the arguments bundle, so they last only
            // as long as this object.
            val fragment = VirtualQueueActivateTooltipFragment()
            fragment.activateSessionModalDTO = dto
            fragment.onActivationComplete = onActivationComplete
            return fragment
        }
    }
}
