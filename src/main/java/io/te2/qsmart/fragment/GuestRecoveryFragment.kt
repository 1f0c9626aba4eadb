/*
 * Shows a full-screen QR code made from the venue id and the signed-in guest's id. newInstance
 * puts the venue id in the fragment arguments, and onCreate reads it back. The code is drawn in
 * onViewCreated, once the binding exists.
 */
package io.te2.qsmart.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.qsmart.R
import com.example.qsmart.databinding.FragmentGuestRecoveryBinding
import com.google.zxing.BarcodeFormat
import io.te2.qsmart.QSmartModule
import io.te2.tickets.util.BarcodeUtil

/**
 * Shows the guest's code for the venue, which park staff scan to recover the guest's passes.
 */
class GuestRecoveryFragment : Fragment() {

    private var venueId: String = ""
    private lateinit var binding: FragmentGuestRecoveryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or a null venue id passed to newInstance, leaves an empty string
        // here rather than null.
        venueId = arguments?.getString(ARG_PARAM_VENUE_ID).orEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is lateinit and set only here, so onViewCreated, which runs after this, can
        // use it.
        binding = FragmentGuestRecoveryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.guestRecoveryTitle.text = getString(R.string.fast_track_guest_recovery_titlebar_title)
        val guestId = QSmartModule.authManager.retrieveUserUUId()
        // With no signed-in user id the image stays empty and no error is shown.
        if (guestId != null) {
            BarcodeUtil.inflateBarcodeImage(binding.ticketBarcodeFullscreenImageview, "$venueId:$guestId", BarcodeFormat.QR_CODE)
        }
    }

    companion object {
        private const val ARG_PARAM_VENUE_ID = "paramVenueId"

        @JvmStatic
        fun newInstance(venueId: String?) =
            GuestRecoveryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM_VENUE_ID, venueId)
                }
            }
    }
}
