/*
 * Shows the end of a paid add-on checkout. It shares VqCheckoutViewModel with the activity, so
 * this screen and the checkout screens see the same purchase state. Clearing that state before
 * going back means a later checkout does not start from the finished purchase.
 */
package io.te2.qsmart.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.example.qsmart.R
import io.te2.qsmart.viewModel.VqCheckoutViewModel

/**
 * Shown once the add-on checkout is paid. Done clears the finished checkout and goes back to the
 * screen the checkout was opened from.
 */
class VqPurchaseCompleteFragment : Fragment() {

    /**
     * Scoped to the host activity, not this fragment; a fragment-scoped model would hold a
     * separate, empty checkout.
     */
    private val vqCheckoutViewModel: VqCheckoutViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_vq_purchase_complete, container, false)
        view.findViewById<Button>(R.id.vq_purchase_complete_done).setOnClickListener {
            vqCheckoutViewModel.clear()
            activity?.onBackPressed()
        }
        return view
    }

    companion object {
        const val TAG = "VqPurchaseCompleteFragment"

        /**
         * The caller passes two empty strings; the screen needs nothing from them.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun newInstance(param1: String, param2: String) = VqPurchaseCompleteFragment()
    }
}
