/*
 * A static bottom sheet. It inflates the wait-time tooltip layout in the bottom dialog theme and
 * closes when its dismiss text is tapped.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvodex.android.te2.maps.R

/**
 * Bottom sheet explaining the virtual queue wait time shown on a ride's details.
 */
class VirtualQueueWaitTimeToolTipDialogFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is created, so that the theme takes
        // effect.
        setStyle(STYLE_NORMAL, R.style.BottomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with the activity's inflater; the result of super is dropped.
        return LayoutInflater.from(requireActivity())
            .inflate(R.layout.fragment_virtual_queue_wait_time_tooltip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tooltip's own dismiss text closes the sheet.
        view.findViewById<TextView>(R.id.virtual_queue_wait_time_tooltip_dismiss).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val TAG = "VirtualQueueWaitTimeToolTipDialogFragment"

        @JvmStatic
        fun newInstance() = VirtualQueueWaitTimeToolTipDialogFragment()
    }
}
