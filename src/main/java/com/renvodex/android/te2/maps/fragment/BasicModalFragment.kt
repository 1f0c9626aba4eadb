/*
 * newInstance stores the DTO in a plain field rather than in the arguments bundle. onViewCreated
 * checks that field, and initViews then copies each present DTO text into the shared tooltip
 * layout and wires both buttons. The cancel button only closes the sheet. The confirm button runs
 * the DTO action first and then closes the sheet.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.model.BasicModalDTO

/**
 * Bottom sheet with a title, optional text and two buttons, driven by a BasicModalDTO set through
 * newInstance. A sheet the system recreates has no DTO (its action cannot be saved), so it closes.
 */
internal class BasicModalFragment : BottomSheetDialogFragment() {

    private lateinit var basicModalDTO: BasicModalDTO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here so the dialog, which is built after onCreate, picks up
        // BottomDialogTheme.
        setStyle(STYLE_NORMAL, R.style.BottomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // This inflates through the activity's inflater rather than the one passed in, so the
        // views get the activity's context.
        return LayoutInflater.from(requireActivity())
            .inflate(
                R.layout.fragment_virtual_queue_cancel_tooltip,
                container,
                false
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss is used because this can run while the fragment is being
        // restored after its state was saved.
        if (!::basicModalDTO.isInitialized) return dismissAllowingStateLoss()
        initViews()
    }

    private fun initViews() {
        // If the title is null, the layout's own title text stays.
        basicModalDTO.title?.let {
            requireView().findViewById<TextView>(R.id.tool_tip_title).text = it
        }
        // The description is made visible only when text exists; otherwise the layout's visibility
        // is left as it is.
        basicModalDTO.text?.let {
            requireView().findViewById<TextView>(R.id.tool_tip_description).text = it
            requireView().findViewById<TextView>(R.id.tool_tip_description).visibility = View.VISIBLE
        }
        basicModalDTO.dismissButtonText?.let {
            requireView().findViewById<Button>(R.id.no_button).text = it
        }
        requireView().findViewById<Button>(R.id.no_button).setOnClickListener {
            dismiss()
        }
        basicModalDTO.confirmationButtonText?.let {
            requireView().findViewById<Button>(R.id.yes_button).text = it
        }
        // The confirmation action runs before dismiss, so it runs while the fragment is still
        // attached.
        requireView().findViewById<Button>(R.id.yes_button).setOnClickListener {
            basicModalDTO.confirmationAction.invoke()
            dismiss()
        }
    }

    companion object {
        const val TAG = "VirtualQueueCancelTooltipFragment"

        @JvmStatic
        fun newInstance(basicModalDTO: BasicModalDTO): BasicModalFragment {
            val basicModalFragment = BasicModalFragment()
            // This lives only in memory, which is why a recreated sheet finds it uninitialized.
            basicModalFragment.basicModalDTO = basicModalDTO
            return basicModalFragment
        }
    }
}
