/*
 * Shows one ticket's barcode full screen and keeps the display at full brightness while the screen
 * is visible. The ticket travels through the fragment's arguments: newInstance writes it, and
 * onCreate reads it back before any view work begins. When the view is created, a brightness
 * observer is registered on the fragment lifecycle. The barcode image is then drawn from the
 * ticket's format and value. Tapping the image reports back navigation through the view model that
 * the fragment shares with its host activity.
 */
package io.te2.tickets.ticketDetails

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.zxing.BarcodeFormat
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import io.te2.tickets.R
import io.te2.tickets.analytics.TicketsAnalytics
import io.te2.tickets.util.BarcodeUtil
import java.lang.ref.WeakReference

/**
 * Must be created through newInstance; without the ticket argument the barcode is drawn from an
 * empty string in ITF format.
 */
class TicketBarcodeFullscreenFragment : Fragment() {
    /**
     * Set only in onCreate, so it is already in place when onViewCreated calls inflateTicket.
     */
    private var ticket: Te2Ticket? = null
    private lateinit var tapBarcode: ImageView
    /**
     * Scoped to the host activity, so every fragment of that activity gets the same instance and
     * can react to backPressed.
     */
    val viewModel: TicketBarcodeFullscreenViewModel by activityViewModels()

    companion object {
        private const val KEY_TICKET = "ticket"

        fun newInstance(ticket: Te2Ticket): TicketBarcodeFullscreenFragment {
            val fragment = TicketBarcodeFullscreenFragment()
            // The ticket is stored as a Parcelable in the arguments bundle, which the framework
            // keeps when it recreates the fragment.
            val args = Bundle().apply {
                putParcelable(KEY_TICKET, ticket)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ticket = it.getParcelable(KEY_TICKET)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The weak reference keeps the observer from holding the activity alive, and the observer
        // takes the current brightness as its restore value here.
        lifecycle.addObserver(ScreenBrightnessLifecycleObserver(WeakReference(activity)))
        return inflater.inflate(R.layout.fragment_ticket_barcode_fullscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateTicket()
        // This is logged each time the view is created, including when the view is recreated.
        TicketsAnalytics.actionPerformed(requireActivity(), TicketsAnalytics.TicketsAnalyticsAction.BarcodeFullscreenAction)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tells the host activity that this fragment is attached.
        activity?.onAttachFragment(this)
    }

    private fun inflateTicket() {
        val format = ticket?.productDetails?.barcodeFormat
        // Format names are matched case-insensitively; unknown formats fall back to ITF
        val barcodeFormat =
            when {
                format == null -> BarcodeFormat.ITF
                format.equals("QR_CODE", true) || format.equals("QR", true) -> BarcodeFormat.QR_CODE
                format.equals("ITF", true) -> BarcodeFormat.ITF
                // For example, "code_128" matches this branch, while "EAN13" falls through to the
                // else branch and is drawn as ITF.
                format.equals("CODE128", true) || format.equals("CODE_128", true) -> BarcodeFormat.CODE_128
                else -> BarcodeFormat.ITF
            }

        BarcodeUtil.inflateBarcodeImage(
            requireView().findViewById(R.id.ticket_barcode_fullscreen_imageview),
            ticket?.barcode ?: "",
            barcodeFormat
        )
        // Assigned here, so tapBarcode cannot be read before inflateTicket has run.
        tapBarcode = requireView().findViewById(R.id.ticket_barcode_fullscreen_imageview)
        tapBarcode.setOnClickListener {
            viewModel.backPressed()
        }
    }

    // Raises the screen to full brightness while resumed and restores the previous value on pause
    class ScreenBrightnessLifecycleObserver(private val activity: WeakReference<Activity>): LifecycleObserver {
        /**
         * 0.5f is only a fallback for when the activity or its window is gone at construction.
         */
        private var defaultScreenBrightness = 0.5f
        init {
            // This is read once, when the observer is built in onCreateView, before ON_RESUME
            // raises the brightness, so lightDown restores the earlier value.
            defaultScreenBrightness = activity.get()?.window?.attributes?.screenBrightness ?: 0.5f
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun lightUp() {
            adjustScreenBrightness(1.0f)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun lightDown() {
            adjustScreenBrightness(defaultScreenBrightness)
        }

        private fun adjustScreenBrightness(brightness: Float) {
            // If the activity has been collected, the call does nothing.
            val activity = this.activity.get()
            activity?.apply {
                val layoutParams: WindowManager.LayoutParams = window.attributes

                layoutParams.screenBrightness = brightness
                // Editing the attributes object alone changes nothing on screen; the window
                // applies the new brightness only when the attributes are assigned back.
                window.attributes = layoutParams
            }
        }
    }
}
