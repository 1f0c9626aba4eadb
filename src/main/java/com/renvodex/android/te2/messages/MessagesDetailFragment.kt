/*
 * Shows one Message in full: a header image or a plain accent toolbar, the title, description,
 * savings, fine print, expiry time, action buttons or links, and an optional barcode redemption
 * flow. The message comes from the arguments that newInstance sets and is read in onCreate.
 * onViewCreated then runs setupUI to fill the view fields, followed by setupDetailView,
 * initBarcode and addViewBehaviors, all of which read those fields. Both view models come from an
 * activity-scoped provider. MessagesViewModel holds the link-pressed flag and the redeemed state,
 * and MessageDetailViewModel filters actions and reports barcode loading. onResume clears the
 * link-pressed flag and a tap sets it, so only the first tap after each resume sends an action
 * event.
 */
package com.renvodex.android.te2.messages

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.renvodex.android.te2.messages.analytics.MessagesAnalytics
import com.renvodex.android.te2.messages.util.DateTimeUtil
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.android.te2.messages.view.BarcodeView
import com.renvodex.te2.core.MessageHolder
import com.renvodex.te2.core.model.Barcode
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageAction
import com.renvodex.te2.core.model.MessageActionEvent
import com.renvodex.te2.core.model.MessageTriggeredAction
import com.renvodex.te2.core.util.ImageUtils

class MessagesDetailFragment : Fragment(R.layout.fragment_messages_detail_view) {
    /**
     * Supplies the tracker, data provider and analytics listener used below; when the tracker or
     * listener is null, their events are skipped.
     */
    private val messagesModule = MessagesModule.instance
    /**
     * Set in onAttach from the activity-scoped provider, so other fragments of the same activity
     * share this instance; it stays null until attach.
     */
    private var mMessagesViewModel: MessagesViewModel? = null
    private var expiringTextView: TextView? = null
    private var messagesDescriptionTextView: TextView? = null
    private var nestedScrollView: NestedScrollView? = null
    private var tcDescriptionTextView: TextView? = null
    private var finePrintTitleLinearLayout: ConstraintLayout? = null
    private var headerImageView: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var collapsingToolBar: CollapsingToolbarLayout? = null
    private var toolbar: Toolbar? = null
    private var barcodeTitleContainer: View? = null
    private var barcodeTitleTv: TextView? = null
    private var barcodeView: BarcodeView? = null
    private var barcodeProgressBar: ProgressBar? = null
    private var messageTitleTextView: TextView? = null
    private var messageTitleLinearLayout: LinearLayout? = null
    private var messageDataLinearLayout: LinearLayout? = null
    private var messageSavingsTextView: TextView? = null
    private var bottomButtonContainerLayout: ViewGroup? = null
    private var bottomButton: Button? = null
    private var heroContainer: ViewGroup? = null

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var message: Message
    /**
     * True only when initBarcode found barcode data and a coupon id.
     */
    private var barcodeExists = false

    /**
     * Casts the context to FragmentActivity on first use, so it must first be read after attach;
     * the view models it returns live as long as the activity.
     */
    private val provider: ViewModelProvider by lazy {
        ViewModelProviders.of(context as FragmentActivity)
    }

    private val messageDetailViewModel: MessageDetailViewModel by lazy {
        provider.get(MessageDetailViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so the view model exists by the time onCreate subscribes
        // to the redeemed state.
        mMessagesViewModel = provider.get(MessagesViewModel::class.java)
    }

    private var backNavigationImageButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment built without newInstance arguments fails here, because every later step
        // depends on message.
        message = arguments?.getParcelable(MESSAGE_DETAIL_FRAGMENT_MESSAGE) ?: throw IllegalArgumentException("Message must not be null")

        // Posts a Read action each time onCreate runs, which includes re-creation of the fragment.
        messagesModule.messagesModuleTracker?.postMessageAction(message, MessageActionEvent.Action.Read)

        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        // Uses the fragment, not the view, as lifecycle owner; the observer reaches views only
        // through view?., so it does nothing while no view exists.
        mMessagesViewModel?.isOfferAlreadyRedeemedLiveData()?.observe(this, isOfferAlreadyRedeemedObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: the later setup steps read the view fields that it assigns.
        setupUI()
        setupDetailView()
        initBarcode(message.barcode)
        addViewBehaviors(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Returns without sending analytics if the fragment is no longer attached.
        val activity = activity ?: return
        val isInVenue = messagesModule.dataProvider.isInVenue
        // A null venue id is sent as an empty string.
        val venueId = messagesModule.dataProvider.venueId.orEmpty()

        MessagesAnalytics.sendMessagesAnalyticsItem(
            activity,
            MessagesAnalytics.MessagesAnalyticsItem.MessagesDetails,
            isInVenue,
            venueId
        )
    }

    private fun setupUI() {
        expiringTextView = view?.findViewById(R.id.messages_expiring_text_view)
        finePrintTitleLinearLayout = view?.findViewById(R.id.fine_Print_Title_Linear_Layout)
        messageDataLinearLayout = view?.findViewById(R.id.message_data_linear_layout)
        messagesDescriptionTextView = view?.findViewById(R.id.messageDescription)
        headerImageView = view?.findViewById(R.id.header_image_view)
        appBarLayout = view?.findViewById(R.id.app_bar_layout)
        tcDescriptionTextView = view?.findViewById(R.id.finePrintDescription)
        backNavigationImageButton = view?.findViewById(R.id.close_image)
        messageSavingsTextView = view?.findViewById(R.id.messageSavings)
        messageTitleTextView = view?.findViewById(R.id.messageTitle)
        toolbar = view?.findViewById(R.id.message_detail_toolbar)
        barcodeTitleContainer = view?.findViewById(R.id.barcodeTitleLinearLayout)
        barcodeTitleTv = view?.findViewById(R.id.barcode_title)
        barcodeView = view?.findViewById(R.id.barcode_view)
        barcodeProgressBar = view?.findViewById(R.id.barcode_progressbar)
        messageTitleLinearLayout = view?.findViewById(R.id.messageLinearLayout)
        nestedScrollView = view?.findViewById(R.id.nestedScroll)
        collapsingToolBar = view?.findViewById(R.id.collapsing_toolbar)
        bottomButtonContainerLayout = view?.findViewById(R.id.button_anchor_layout)
        heroContainer = view?.findViewById(R.id.hero_container)
    }

    internal fun setupDetailView() {
        val inflater = LayoutInflater.from(context)
        backNavigationImageButton?.setOnClickListener { activity?.onBackPressed() }
        // Both callbacks return false, so Glide still delivers the result to its target. The
        // isAdded checks matter because a load can finish after detach, and noImageSetup calls
        // getString and requireContext, which would throw then.
        val requestListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                if (isAdded) {
                    noImageSetup()
                }
                return false
            }
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                if (isAdded) {
                    heroContainer?.visibility = View.VISIBLE
                    // A transparent toolbar lets the loaded hero image show behind it.
                    toolbar?.background = ColorDrawable(Color.TRANSPARENT)
                }
                return false
            }
        }
        // The plain toolbar layout is used when there is no URL or no image view to load into.
        if (message.headerImageUrl.isNullOrEmpty() || headerImageView == null) {
            noImageSetup()
        } else {
            ImageUtils.loadImage(this, message.headerImageUrl!!, headerImageView!!, requestListener)
        }
        headerImageView?.contentDescription = message.title + getString(R.string.image)
        messageTitleTextView?.text = message.title
        messagesDescriptionTextView?.text = message.description
        if (!message.savingsLabel.isNullOrEmpty()) {
            messageSavingsTextView?.visibility = View.VISIBLE
            messageSavingsTextView?.text = message.savingsLabel
        } else {
            messageSavingsTextView?.visibility = View.GONE
        }
        // With no fine print, the section keeps whatever visibility the layout gives it.
        if (!message.finePrint.isNullOrEmpty()) {
            finePrintTitleLinearLayout?.visibility = View.VISIBLE
            tcDescriptionTextView?.text = message.finePrint
        }
        showExpirationMessage(message)

        val messageActionsFiltered = messageDetailViewModel.filterActionsWithUnsupportedAppNavLinks(message)

        // Cases: zero actions shows nothing; one action whose action is "offer" shows nothing; one
        // other action shows the bottom button; two or more show the links list, offers included.
        if (messageActionsFiltered.size == 1 && "offer" != messageActionsFiltered[0].action) {
            showSingleActionCTA(messageActionsFiltered)
        } else if (messageActionsFiltered.size > 1) {
            showMultipleActionLinks(inflater, messageActionsFiltered)
        }
    }

    private fun showSingleActionCTA(messageActions: List<MessageAction>) {
        val messageAction = messageActions[0]

        // The button is looked up inside the container; if it is missing, bottomButton stays null
        // but the container is still made visible.
        bottomButton = bottomButtonContainerLayout?.findViewById<Button>(R.id.cta_button)?.also {
            it.text = messageAction.label
            it.setOnClickListener {
                // A null view model also fails this check, so no event is sent. Setting the flag
                // blocks repeated taps until onResume clears it.
                if (mMessagesViewModel?.getLinkPressed() == false) {
                    sendMessageClickedEvent(messageAction)
                    mMessagesViewModel?.setLinkPressed(true)
                }
            }
        }
        bottomButtonContainerLayout?.visibility = View.VISIBLE
    }

    private fun showMultipleActionLinks(inflater: LayoutInflater, messageActions: List<MessageAction>) {
        // Inflated with the parent so it gets correct layout params, but not attached; it is added
        // explicitly on the next lines.
        val linksHeaderLinearLayout = inflater.inflate(R.layout.list_item_message_header, messageDataLinearLayout, false)
        linksHeaderLinearLayout.findViewById<TextView>(R.id.linksHeaderTextView).setText(R.string.links)
        messageDataLinearLayout?.addView(linksHeaderLinearLayout)
        for (i in messageActions.indices) {
            // With the cap at 11, this test passes only for indices 0 to 9, so at most 10 links
            // appear; for example, 12 actions show the first 10.
            if (i < MAX_MESSAGE_NO_OF_LINKS - 1) {
                val messageLinkItem = messageActions[i]
                val linkView = inflater.inflate(R.layout.list_item_message_link, messageDataLinearLayout, false) as TextView
                linkView.text = messageLinkItem.label
                linkView.setOnClickListener {
                    if (mMessagesViewModel?.getLinkPressed() == false) {
                        val messageTriggeredAction = MessageTriggeredAction(message, messageLinkItem)
                        mMessagesViewModel?.messageActionClicked(messageTriggeredAction)
                        // The tracker looks the link up by its position among all the message's
                        // actions, as the single-button path does.
                        messagesModule.messagesModuleTracker?.postMessageLinkTapped(message, message.messageActions.orEmpty().indexOf(messageLinkItem))
                        mMessagesViewModel?.setLinkPressed(true)
                    }
                }
                messageDataLinearLayout?.addView(linkView)
            }
        }
    }

    private fun sendMessageClickedEvent(messageAction: MessageAction) {
        val messageTriggeredAction = MessageTriggeredAction(message, messageAction)
        mMessagesViewModel?.messageActionClicked(messageTriggeredAction)
        // The index counts positions in the unfiltered action list, and indexOf gives -1 if the
        // action is not in it.
        messagesModule.messagesModuleTracker?.postMessageLinkTapped(message, message.messageActions.orEmpty().indexOf(messageAction))
    }

    private fun noImageSetup() {
        appBarLayout?.visibility = View.VISIBLE
        heroContainer?.visibility = View.GONE

        // getThemedColor gives 0 when there is no context.
        appBarLayout?.setBackgroundColor(getThemedColor(R.attr.colorAccent))
        collapsingToolBar?.isTitleEnabled = false

        toolbar?.apply {
            title = getString(R.string.messages)
            // The app bar's context carries its theme; requireContext is used when the app bar is
            // absent.
            val context = appBarLayout?.context ?: requireContext()
            setTitleTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            titleMarginStart = resources.getDimensionPixelSize(R.dimen.detail_view_no_hero_title_start_margin)
        }
    }

    /**
     * Resolves a theme attribute to the raw data of a TypedValue. When the attribute is not found,
     * data stays at its default of 0.
     */
    private fun getThemedColor(@AttrRes colorRes: Int): Int {
        if (context == null) return 0
        val attrResId = TypedValue()
        context?.theme?.resolveAttribute(colorRes, attrResId, true)
        return attrResId.data
    }

    private fun showExpirationMessage(message: Message) {
        val context = context ?: return
        val currentTimeMillis = System.currentTimeMillis()

        // The check and the displayed time left both use the same timestamp, so they cannot
        // disagree across a clock tick.
        if (DateTimeUtil.isMessageExpiring(message.expiresTime, currentTimeMillis)) {
            expiringTextView?.visibility = View.VISIBLE
            expiringTextView?.text = resources.getString(R.string.expires_in_detail_view) + " " +
                    DateTimeUtil.getExpirationTimeLeft(context, message.expiresTime, currentTimeMillis)
            // The cast needs the title container to exist and to sit in a LinearLayout; otherwise
            // it throws.
            val layoutParams = messageTitleLinearLayout?.layoutParams as LinearLayout.LayoutParams
            // Keeps the start, end and bottom margins and replaces only the top margin, making
            // room for the expiry text.
            layoutParams.setMargins(
                layoutParams.marginStart,
                resources.getDimensionPixelSize(R.dimen.detail_view_title_margin_with_expiration),
                layoutParams.marginEnd,
                layoutParams.bottomMargin
            )
        }
    }

    internal fun addViewBehaviors(rootView: View) {
        // Stops the toolbar from collapsing when the content fits inside the scroll area
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Compares the content height with the on-screen visible height of the scroll view.
            // For example, 600 px of content in an 800 px visible area sets no-scroll, so the
            // toolbar stays expanded.
            override fun onGlobalLayout() {
                val scrollBounds = Rect()
                nestedScrollView?.getGlobalVisibleRect(scrollBounds)

                val scrollHeight = scrollBounds.height()
                val messageMessageHeight = messageDataLinearLayout?.height
                if (messageMessageHeight != null && messageMessageHeight <= scrollHeight) {
                    val collapsingToolBarLayoutParams =
                        collapsingToolBar?.layoutParams as AppBarLayout.LayoutParams
                    collapsingToolBarLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
                }
                // Removed after the first layout pass, so later changes in content height are not
                // re-checked.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the tap guard, so one link or button event can be sent again after each resume.
        mMessagesViewModel?.setLinkPressed(false)
        var messageUnread = false
        // A message with an empty id skips read tracking, and messageUnread stays false.
        if (message.id.isNotEmpty()) {
            activity?.let {
                // The read state is checked before it is marked, so the first viewing reports
                // unread and later viewings do not.
                messageUnread = !SharedPrefsUtils.isMessageRead(it, message)
                SharedPrefsUtils.markMessageAsRead(it, message)
            }
        }
        // Reported on every resume, not only the first.
        messagesModule.messagesModuleAnalyticsListener?.onMessageDetailsPageViewed(message, messageUnread)
        MessageHolder.onMessageShown()
        // Hands this fragment to the host activity each time the fragment resumes.
        activity?.onAttachFragment(this)
    }

    override fun onDestroy() {
        // onMessageShown runs on every resume, but this runs only once, when the fragment is
        // destroyed.
        MessageHolder.onMessageDetailPageClose()
        super.onDestroy()
    }

    private fun initBarcode(barcode: Barcode?) {
        // The barcode section appears only with non-empty barcode data and a coupon id; the label
        // does not matter here.
        if (barcode != null && !TextUtils.isEmpty(barcode.data()) && message.couponId != null) {
            barcodeExists = true
            val barcodeRedemptionLayout = view?.findViewById<ConstraintLayout>(R.id.barcode_redemption_layout)
            barcodeRedemptionLayout?.visibility = View.VISIBLE
            // Starts the check whose result reaches isOfferAlreadyRedeemedObserver through the
            // LiveData subscribed in onCreate.
            mMessagesViewModel?.checkIsOfferRedeemed(message.couponId!!)
            val redeemButton = view?.findViewById<Button>(R.id.pre_redeem_button)
            // A tap reports the redemption to the tracker and analytics, then reveals the code;
            // showBarcode hides the pre-redeem group that holds this button.
            redeemButton?.setOnClickListener {
                mMessagesViewModel?.sendTrackerCodeRedeemed(message)
                mMessagesViewModel?.analyticsRedeemNowTapped()
                showBarcode(barcode)
            }

            // The label only decides whether the title row shows; the text shown is a fixed string
            // resource.
            barcode.label()?.takeIf { it.isNotEmpty() }?.let {
                barcodeTitleContainer?.visibility = View.VISIBLE
                barcodeTitleTv?.text = getString(R.string.offer_redemption_offer)
            }
        } else {
            barcodeView?.visibility = View.GONE
            barcodeProgressBar?.visibility = View.GONE
            barcodeExists = false

            val barcodeRedemptionLayout = view?.findViewById<ConstraintLayout>(R.id.barcode_redemption_layout)
            barcodeRedemptionLayout?.visibility = View.GONE
        }
    }

    /**
     * A redeemed offer hides the code, the barcode and the pre-redeem button, then shows the
     * redeemed group that matches the barcode type: TEXT gets the text group, all other types the
     * barcode group. An unredeemed offer shows the pre-redeem group and hides both redeemed
     * groups.
     */
    private val isOfferAlreadyRedeemedObserver = Observer<Boolean> { isOfferAlreadyRedeemed ->
        if (isOfferAlreadyRedeemed) {
            view?.findViewById<TextView>(R.id.text_code_view)?.visibility = View.GONE
            view?.findViewById<BarcodeView>(R.id.barcode_view)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.pre_redeem_group)?.visibility = View.GONE
            if (message.barcode?.type() == Barcode.Type.TEXT) {
                view?.findViewById<Group>(R.id.text_code_redeemed_group)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<Group>(R.id.barcode_redeemed_group)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<Group>(R.id.pre_redeem_group)?.visibility = View.VISIBLE
            view?.findViewById<Group>(R.id.barcode_redeemed_group)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.text_code_redeemed_group)?.visibility = View.GONE
        }
    }

    private fun showBarcode(barcode: Barcode) {
        val preRedeemGroup = view?.findViewById<Group>(R.id.pre_redeem_group)
        preRedeemGroup?.visibility = View.GONE

        // Observed with the view lifecycle. While loading, only the progress bar shows.
        // Afterwards, a TEXT barcode shows its data as formatted text, and other types show the
        // barcode view, with QR types also given a fixed height.
        messageDetailViewModel.getBarcodeLoadingLiveData().observe(viewLifecycleOwner, { isBarcodeLoading ->
            if (isBarcodeLoading != null && isBarcodeLoading) {
                barcodeProgressBar?.visibility = View.VISIBLE
                barcodeView?.visibility = View.GONE
            } else {
                if (barcode.type() == Barcode.Type.TEXT) {
                    barcodeView?.visibility = View.GONE
                    val textCode = view?.findViewById<TextView>(R.id.text_code_view)
                    // The !! needs text_code_view in the layout.
                    textCode!!.text = getString(R.string.offer_redemption_mention_code, barcode.data().toString())
                    textCode.visibility = View.VISIBLE
                } else {
                    if (barcode.type() == Barcode.Type.QR || barcode.type() == Barcode.Type.QR_CODE) {
                        barcodeView?.requestLayout()
                        val params = barcodeView?.layoutParams
                        // Sets the QR height to QR_CODE_HEIGHT (250) converted by the view's
                        // dpToPx.
                        params?.apply { barcodeView?.let { height = it.dpToPx(QR_CODE_HEIGHT) } }
                    }
                    barcodeView?.visibility = View.VISIBLE
                }
                barcodeProgressBar?.visibility = View.GONE
            }
        })
        // Shown and given the barcode at once; the loading observer may hide it again, while
        // loading or for TEXT barcodes.
        barcodeView?.apply {
            setVisibility(View.VISIBLE)
            setBarcode(barcode)
        }
    }

    companion object {
        private const val TAG = "MessagesDetailFrag"
        /**
         * Link loop keeps indices below this value minus one, so at most 10 links are shown.
         */
        private const val MAX_MESSAGE_NO_OF_LINKS = 11
        const val QR_CODE_HEIGHT = 250
        const val MESSAGE_DETAIL_FRAGMENT_MESSAGE = "MESSAGE_DETAIL_FRAGMENT_MESSAGE"

        /**
         * Puts the message under the argument key that onCreate requires.
         */
        fun newInstance(message: Message): MessagesDetailFragment {
            return MessagesDetailFragment().apply {
                val args = Bundle()
                args.putParcelable(MESSAGE_DETAIL_FRAGMENT_MESSAGE, message)
                arguments = args
            }
        }
    }
}
