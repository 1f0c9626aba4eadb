/*
 * Shows one ticket: a card with a barcode, a QR code or no code, then detail rows, an optional
 * redemption link, an optional pass-holder photo section and an optional delete option. The ticket
 * comes in as a parcelable argument set by newInstance and is read in onCreate, before any view is
 * built. onViewCreated decides requirePhoto and then fills the toolbar and details containers, and
 * onActivityCreated attaches the observers. For the photo, getPhoto asks the fragment-scoped view
 * model for a URL, photoPassObserver renders the answer, and a successful upload reported by the
 * activity-scoped view model starts getPhoto again.
 */
package io.te2.tickets.ticketDetails

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.zxing.BarcodeFormat
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import com.renvodex.te2.core.util.ImageUtils
import io.te2.tickets.PassPhotoEvent
import io.te2.tickets.R
import io.te2.tickets.TicketsDetailsViewModel
import io.te2.tickets.TicketsViewModel
import io.te2.tickets.analytics.TicketsAnalytics
import io.te2.tickets.deleteTicket.TooltipDeleteTicketFragment
import io.te2.tickets.util.BarcodeUtil
import io.te2.tickets.util.TicketDisplayUtil

class TicketDetailsFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var ticket: Te2Ticket
    /**
     * Scoped to the activity, so it is shared with the host and other fragments; navigation,
     * full-screen barcode, redemption, photo events and deletion all go through it.
     */
    private val ticketsViewModel: TicketsViewModel by activityViewModels()
    /**
     * Scoped to this fragment; only the photo lookup uses it.
     */
    private val ticketsDetailsViewModel: TicketsDetailsViewModel by viewModels()

    private lateinit var detailsInfoContainer: LinearLayout
    private lateinit var ticketBarcodeImage: ImageView

    /**
     * Set once in onViewCreated. It decides whether the photo section is added and is passed to
     * getDetailItems, so it must be set before inflateTicketDetails runs.
     */
    private var requirePhoto = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without the KEY_TICKET argument, so it must be built
        // through newInstance.
        ticket = arguments?.getParcelable(KEY_TICKET)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // True only when the take/choose photo feature is on and the holder has a photoRef;
        // getPhoto relies on that photoRef being non-null.
        requirePhoto = if (ticketsViewModel.isTakePhotoChoosePhotoEnabled()) ticket.ticketHolderDetails?.photoRef != null else false
        inflateTicket(requireView().findViewById(R.id.toolbar_ticket_container))
        inflateTicketDetails(requireView().findViewById(R.id.ticket_details_fragment_container))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed;
        // they run after onViewCreated, so detailsInfoContainer is already set when results
        // arrive.
        ticketsDetailsViewModel.photoPassLiveData.observe(viewLifecycleOwner, photoPassObserver)
        ticketsViewModel.reloadPhotoLiveData.observe(viewLifecycleOwner, isSuccessUploadObserver)
        TicketsAnalytics.sendTicketsAnalyticsItem(requireActivity(), TicketsAnalytics.TicketsAnalyticsItem.TicketDetails)
    }

    private fun inflateTicket(toolbarContainer: ViewGroup) {
        val barcode = ticket.barcode ?: ""
        val barcodeFormatString = ticket.productDetails?.barcodeFormat
        // Layout choice: an empty or null barcode gives the no-barcode card. Exactly "QR_CODE" or
        // "QR" gives the QR card, and anything else gives the linear barcode card. This check is
        // case-sensitive, unlike the mapping below, so "qr" gets the barcode layout but QR_CODE
        // encoding.
        val ticketView = if (barcode.isEmpty()) {
            layoutInflater.inflate(R.layout.card_view_ticket_no_barcode, toolbarContainer)
        } else if (barcodeFormatString == "QR_CODE" || barcodeFormatString == "QR") {
            layoutInflater.inflate(R.layout.card_view_ticket_qrcode, toolbarContainer)
        } else {
            layoutInflater.inflate(R.layout.card_view_ticket_barcode, toolbarContainer)
        }
        // inflate with a root attaches to and returns toolbarContainer, so these lookups search
        // everything already added to it.
        val ticketContainer = ticketView.findViewById<View>(R.id.ticket_container)
        val ticketIcon = ticketView.findViewById<ImageView>(R.id.ticket_icon)
        val ticketTitle = ticketView.findViewById<TextView>(R.id.ticket_display_name)

        val context = requireContext()
        TicketDisplayUtil.setTicketStyle(context, ticket, ticketContainer, ticketIcon, true, ticketTitle)

        // ticketBarcodeImage is only initialised in this branch, so nothing outside it may touch
        // that field when the barcode is empty.
        barcode.takeIf { it.isNotEmpty() }?.let {
            ticketBarcodeImage = ticketView.findViewById(R.id.ticket_barcode)
            val ticketBarcode = ticketView.findViewById<TextView>(R.id.ticket_number)
            ticketBarcode?.setTextColor(TicketDisplayUtil.getTextColorInt(context, ticket))
            ticketBarcode?.text = barcode

            // If encoding throws, the error is only printed; the card and the full-screen click
            // listener stay in place without an image.
            runCatching {
                // A null or unknown format falls back to ITF; for example "code_128" matches
                // CODE_128 because the comparisons ignore case.
                val barcodeFormat = when {
                    barcodeFormatString == null -> BarcodeFormat.ITF
                    barcodeFormatString.equals("QR_CODE", true) || barcodeFormatString.equals("QR", true) -> BarcodeFormat.QR_CODE
                    barcodeFormatString.equals("ITF", true) -> BarcodeFormat.ITF
                    barcodeFormatString.equals("CODE128", true) ||
                        barcodeFormatString.equals("CODE_128", true) -> BarcodeFormat.CODE_128
                    else -> BarcodeFormat.ITF
                }
                BarcodeUtil.inflateBarcodeImage(ticketBarcodeImage, barcode, barcodeFormat)
            }.onFailure { it.printStackTrace() }

            ticketBarcodeImage.setOnClickListener {
                ticketsViewModel.viewTicketBarcodeFullScreen(ticket)
            }
        }

        // Added after the card, so the previous/next arrows come below it in the same container.
        val selectorView = layoutInflater.inflate(R.layout.ticket_details_selector_view, toolbarContainer)
        selectorView.findViewById<ImageView>(R.id.previous_ticket_selector).setOnClickListener {
            ticketsViewModel.viewPreviousTicket()
        }
        selectorView.findViewById<ImageView>(R.id.next_ticket_selector).setOnClickListener {
            ticketsViewModel.viewNextTicket()
        }
    }

    private fun inflateTicketDetails(detailsContainer: ViewGroup) {
        detailsInfoContainer = detailsContainer.findViewById(R.id.ticket_details_info_container)
        // Only an exact empty string skips this; a null URL still calls displayRedemptionInfo,
        // which checks null and blank itself.
        if (ticket.redemptionUrl != "") {
            displayRedemptionInfo()
        }
        // The photo section is added before the detail rows, so it sits above them in
        // detailsInfoContainer.
        if (requirePhoto) {
            displayPassHolderPhoto(ticket.ticketholderName)
            getPhoto()
        }
        // Each row is inflated with detailsContainer only for layout params and not attached, then
        // added to detailsInfoContainer; displayValue is parsed as HTML.
        val getTicketDetailInfo = TicketDisplayUtil.getDetailItems(requireContext(), ticket, requirePhoto).map {
            layoutInflater.inflate(R.layout.ticket_details_item, detailsContainer, false).apply {
                findViewById<TextView>(R.id.detail_label).text = it.label
                findViewById<TextView>(R.id.detail_value).text = Html.fromHtml(it.displayValue)
            }
        }
        getTicketDetailInfo.forEach {
            detailsInfoContainer.addView(it)
        }

        if (resources.getBoolean(R.bool.isDeleteTicketEnabled)) {
            val textView = requireView().findViewById<TextView>(R.id.delete_ticket)
            requireView().findViewById<LinearLayout>(R.id.delete_option).visibility = View.VISIBLE
            textView.setOnClickListener {
                // The ticket is stored in the shared view model before the dialog opens.
                ticketsViewModel.setTicket(ticket)
                val fragment = TooltipDeleteTicketFragment.newInstance(ticket.ticketId)
                fragment.show(requireActivity().supportFragmentManager, fragment.tag)
            }
        }
    }

    /**
     * Guarded because the upload observer calls this too, even when the photo feature is off for
     * this ticket.
     */
    private fun getPhoto() {
        if (requirePhoto) {
            val photoRef = ticket.ticketHolderDetails?.photoRef
            ticketsDetailsViewModel.getPhotoPass(photoRef!!)
        }
    }

    /**
     * Does nothing once the fragment has no activity or view. After loading, it hides the
     * add-photo label and clears the click listener, so the shown photo cannot be replaced from
     * here.
     */
    private fun displayPhoto(photoPassUrl: String) {
        activity?.let { activity ->
            val ticket_photo_take_upload_iv_background =
                ContextCompat.getDrawable(activity, R.drawable.ic_img_placeholder_profile)
            view?.findViewById<ImageView>(R.id.add_pass_photo_iv)?.let { click ->
                ImageUtils.loadRoundedImage(
                    activity,
                    photoPassUrl,
                    click,
                    ticket_photo_take_upload_iv_background!!,
                    R.drawable.ic_img_placeholder_profile
                )
                view?.findViewById<TextView>(R.id.add_pass_photo_nav)?.visibility = View.GONE
                click.setOnClickListener(null)
            }
        }
    }

    /**
     * The photo layout is added to detailsInfoContainer; the guest name is set only when non-null,
     * otherwise the layout's own text stays.
     */
    private fun displayPassHolderPhoto(ticketholderName: String?) {
        val PassPhotoView =
            layoutInflater.inflate(
                R.layout.ticket_take_photo_item,
                view?.findViewById(R.id.ticket_details_fragment_container),
                false
            )
              detailsInfoContainer.addView(PassPhotoView)
        ticketholderName?.let {
            view?.findViewById<TextView>(R.id.guest_name_tv)?.text = it
        }
    }

    /**
     * Shown when no photo URL is found: both the circle image and the label open the add-photo
     * sheet.
     */
    private fun displayPassHolderTakePhoto() {
        view?.findViewById<ImageView>(R.id.add_pass_photo_iv)?.setImageResource(R.drawable.circle)
        view?.findViewById<ImageView>(R.id.add_pass_photo_iv)?.setOnClickListener {
            openAddBottomSheetDialogFragment()
        }
        view?.findViewById<TextView>(R.id.add_pass_photo_nav)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.add_pass_photo_nav)?.setOnClickListener {
            openAddBottomSheetDialogFragment()
        }
    }

    private fun openAddBottomSheetDialogFragment() {
        // The tap is reported to the shared view model before the sheet is shown; the photoRef
        // passed may be null.
        ticketsViewModel.onPassPhotoEventOccurred(PassPhotoEvent.PassPhotoUploadAction.AddPassPhotoTapped)
        AddPassPhotoBottomSheetDialogFragment.newInstance(ticket.ticketHolderDetails?.photoRef)
        .show(requireActivity().supportFragmentManager, AddPassPhotoBottomSheetDialogFragment.TAG)
    }

    /**
     * A null or empty URL means no photo, so the add prompt is shown. The GET_PHOTO_PASS_ERROR
     * marker shows a dialog that only its button closes. Any other value is loaded as the photo
     * URL.
     */
    private val photoPassObserver = EventObserver<String> { photoPassUrl ->
        when {
            photoPassUrl.isNullOrEmpty() -> displayPassHolderTakePhoto()
            photoPassUrl == TicketsDetailsViewModel.GET_PHOTO_PASS_ERROR -> {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.add_pass_photo_error_get)
                    .setPositiveButton(R.string.add_pass_photo_ok) { _, _ -> }
                    .show().setCanceledOnTouchOutside(false)
            }
            else -> displayPhoto(photoPassUrl)
        }
    }

    /**
     * Only a true value reloads the photo; false is ignored.
     */
    private val isSuccessUploadObserver = Observer<Boolean> { isSuccess ->
        if (isSuccess) {
            getPhoto()
        }
    }

    private fun displayRedemptionInfo() {
        val detailsredemptionContainer = requireView().findViewById<LinearLayout>(R.id.ticket_details_redemption_container)
        val detailsredemptionLink = requireView().findViewById<TextView>(R.id.ticket_details_redemption_link)

        val url = ticket.redemptionUrl
        // A null or blank URL leaves the redemption container untouched; otherwise the link text
        // is shown and a tap is passed to the shared view model.
        url?.let { resultUrl ->
            if (!url.isNullOrBlank()) {
                detailsredemptionLink.text = resultUrl
                detailsredemptionContainer.visibility = View.VISIBLE

                detailsredemptionLink.setOnClickListener {
                    ticketsViewModel.redemptionUrlSelected(resultUrl)
                }
            }
        }
    }

    companion object {
        const val TAG = "TicketDetailsFragment"
        private const val KEY_TICKET = "EXTRA_TICKET"

        /**
         * The ticket is put in the arguments bundle so onCreate can read it back under KEY_TICKET.
         */
        fun newInstance(ticket: Te2Ticket): TicketDetailsFragment {
            val fragment = TicketDetailsFragment()
            val bundle = Bundle().apply {
                putParcelable(KEY_TICKET, ticket)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
