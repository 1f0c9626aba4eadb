/*
 * Shows a bottom sheet that lets the user take a new pass photo, pick one from the gallery or
 * cancel. newInstance stores the optional PhotoRef in the arguments, and onCreate reads it back
 * under the same key. The TicketsViewModel comes from the host activity, so its state is shared
 * with the activity and its other fragments. Each of the three tap handlers first reports a
 * PassPhotoEvent, then, for the two photo choices, passes the PhotoRef to the view model, and
 * finally dismisses the sheet.
 */
package io.te2.tickets.ticketDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvodex.te2.core.tickets.entity.PhotoRef

import io.te2.tickets.PassPhotoEvent
import io.te2.tickets.R
import io.te2.tickets.TicketsViewModel

class AddPassPhotoBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Can stay null, because newInstance accepts a null PhotoRef and getParcelable returns null
     * when nothing was stored.
     */
    private var photoRef: PhotoRef? = null
    private lateinit var ticketsViewModel: TicketsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle must be set, as newInstance does; a fragment built without it
        // throws IllegalArgumentException here.
        requireNotNull(arguments) { "photoRef should not be null" }.let {
            photoRef = it.getParcelable(TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to the activity rather than to this sheet. The tap handlers read
        // this lateinit only on a tap, which comes after this callback has run.
        ticketsViewModel = ViewModelProviders.of(requireActivity()).get(TicketsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_add_pass_photo_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order is: record the analytics-style event, forward photoRef, then dismiss.
        requireView().findViewById<TextView>(R.id.take_photo_tv).setOnClickListener {
            ticketsViewModel.onPassPhotoEventOccurred(PassPhotoEvent.AddPassPhotoPromptActions.TakePhotoTapped)
            ticketsViewModel.takePhotoClicked(photoRef)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.choose_photo).setOnClickListener {
            ticketsViewModel.onPassPhotoEventOccurred(PassPhotoEvent.AddPassPhotoPromptActions.ChooseFromGalleryTapped)
            ticketsViewModel.choosePhotoClicked(photoRef)
            dismiss()
        }

        // Cancel only reports the event and closes the sheet, so the view model is not given the
        // PhotoRef.
        requireView().findViewById<TextView>(R.id.textViewDismiss).setOnClickListener {
            ticketsViewModel.onPassPhotoEventOccurred(PassPhotoEvent.AddPassPhotoPromptActions.CancelPromptTapped)
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(photoRef: PhotoRef?): AddPassPhotoBottomSheetDialogFragment {
            return AddPassPhotoBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD, photoRef)
                }
            }
        }

        const val TAG = "AddPassPhotoBottomS"
        /**
         * The single key used both to write the argument in newInstance and to read it in
         * onCreate.
         */
        private const val TICKET_PHOTO_REF_FOR_IMAGE_UPLOAD = "TicketPhotoRefForImageUpload"
    }
}
