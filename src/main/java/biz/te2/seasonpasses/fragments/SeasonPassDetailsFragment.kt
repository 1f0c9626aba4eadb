/*
 * Shows one season pass on a two-sided card and lets the user flip between the pass details and
 * its benefits text, view the customer photo full screen, or delete the pass. The pass comes in
 * through the fragment arguments built by newInstance. The fragment builds a
 * SeasonPassDetailsPresenterImpl and hands it work such as filling the details, drawing the
 * barcode, loading benefits and deleting. The presenter answers through the SeasonPassDetailsView
 * callbacks, for example onBarcodeImageReceived and onSeasonPassDeleted. The host activity's live
 * data starts each flip, and every flip also sends an analytics event for the side now shown.
 */
package biz.te2.seasonpasses.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.activities.SeasonPassDetailsActivity
import biz.te2.seasonpasses.analytics.SeasonPassAnalytics
import biz.te2.seasonpasses.custom.CustomerImageDialogFragment
import biz.te2.seasonpasses.custom.views.TooltipView
import biz.te2.seasonpasses.model.Detail
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.VenueMessage
import biz.te2.seasonpasses.mvp.interactors.implementation.BarcodeInteractorImpl
import biz.te2.seasonpasses.mvp.presenter.SeasonPassDetailsPresenter
import biz.te2.seasonpasses.mvp.presenter.implementation.SeasonPassDetailsPresenterImpl
import biz.te2.seasonpasses.mvp.views.SeasonPassDetailsView
import biz.te2.seasonpasses.network.AppResources
import biz.te2.seasonpasses.utils.GlideLoader
import biz.te2.seasonpasses.utils.SharedPrefsHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.shimmer.ShimmerFrameLayout
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Season Pass details
 */
class SeasonPassDetailsFragment : BaseFragment(), SeasonPassDetailsView {

    /**
     * Holds the two sides of the card: the pass details and the benefits panel; the bottom
     * background image is drawn behind both.
     */
    internal lateinit var viewSwitcher: ViewSwitcher
    internal lateinit var topPassImage: ImageView
    private lateinit var memberValue: TextView
    internal lateinit var diningPlan: TextView
    private lateinit var passType: TextView
    private lateinit var visitsLabel: TextView
    private lateinit var barcodeWrapper: RelativeLayout
    internal lateinit var seasonPassBarcode: ImageView
    private lateinit var seasonPassBarcodeText: TextView
    private lateinit var deleteSeasonPass: ImageView
    internal lateinit var userImage: RoundedImageView
    internal lateinit var userImageContainer: RelativeLayout
    private lateinit var passBenefitsTitle: TextView
    internal lateinit var benefits: TextView
    private lateinit var passBenefits: ShimmerFrameLayout
    private lateinit var memberLabel: TextView
    private lateinit var passTypeLabel: TextView
    private lateinit var diningPlanLabel: TextView
    private lateinit var parkLogo: ImageView
    private lateinit var tooltipStub: ViewStub
    private lateinit var yearVisits: TextView
    /**
     * Stays null until the tooltip ViewStub is inflated, which handleTooltipVisibility does at
     * most once.
     */
    private var tooltipView: TooltipView? = null

    /**
     * Guards the stub, because a ViewStub can be inflated only once and a second inflate() throws.
     */
    private var isTooltipInflated: Boolean = false

    /**
     * Nullable so every call is skipped safely if it is reached before onCreateView creates the
     * presenter.
     */
    internal var presenter: SeasonPassDetailsPresenter? = null

    private var fragmentPosition: Int = 0
    /**
     * The pass read from the arguments in onCreate; it is null only if the fragment was created
     * without arguments.
     */
    private var seasonPass: SeasonPass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist when the fragment was built by newInstance; the framework restores them
        // when it recreates the fragment.
        if (arguments != null) {
            fragmentPosition = requireArguments().getInt(FRAGMENT_POSITION)
            seasonPass = requireArguments().getSerializable(SEASON_PASS) as SeasonPass
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_season_pass_details, container, false)

        viewSwitcher = view.findViewById(R.id.view_switcher)
        topPassImage = view.findViewById(R.id.top_pass_image)
        memberValue = view.findViewById(R.id.member_value)
        diningPlan = view.findViewById(R.id.dining_plan)
        passType = view.findViewById(R.id.pass_type)
        visitsLabel = view.findViewById(R.id.visits_label)
        barcodeWrapper = view.findViewById(R.id.barcode_wrapper)
        seasonPassBarcode = view.findViewById(R.id.season_pass_barcode)
        seasonPassBarcodeText = view.findViewById(R.id.season_pass_barcode_text)
        deleteSeasonPass = view.findViewById(R.id.delete_season_pass)
        // Only opens a confirmation dialog; the delete itself runs after the user confirms.
        deleteSeasonPass.setOnClickListener { deleteSeasonPass() }
        userImage = view.findViewById(R.id.user_image)
        userImageContainer = view.findViewById(R.id.user_image_container)
        passBenefitsTitle = view.findViewById(R.id.pass_benefits_title)
        benefits = view.findViewById(R.id.benefits)
        passBenefits = view.findViewById(R.id.pass_benefits)
        memberLabel = view.findViewById(R.id.member_label)
        passTypeLabel = view.findViewById(R.id.pass_type_label)
        diningPlanLabel = view.findViewById(R.id.dining_plan_label)
        parkLogo = view.findViewById(R.id.park_logo)
        tooltipStub = view.findViewById(R.id.tooltip_stub)
        yearVisits = view.findViewById(R.id.year_visits)

        //scroller to long textView
        benefits.movementMethod = ScrollingMovementMethod()

        // Created here so it already exists when onViewCreated calls initUI, which uses it
        // straight away.
        presenter = SeasonPassDetailsPresenterImpl(this, BarcodeInteractorImpl())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()

        activity?.let {
            if (it is SeasonPassDetailsActivity) {
                // Each value the activity posts toggles the card side; viewLifecycleOwner drops
                // the observer when this view is destroyed.
                it.getInfoSelectedLiveData().observe(
                    viewLifecycleOwner,
                    Observer { showDetails() })
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Sends the details-screen event once for the fragment; a null venue id is sent as an
        // empty string.
        SeasonPassAnalytics.sendSeasonPassAnalyticsItem(
            requireActivity(),
            SeasonPassAnalytics.SeasonPassAnalyticsItem.SeasonPassDetails,
            SeasonPassModule.getInstance().isUserInVenue,
            SeasonPassModule.getInstance().venueId ?: ""
        )
    }

    /**
     * Must run after every view is bound, because it registers layout listeners and reads views
     * that onCreateView looks up.
     */
    private fun initUI() {
        presenter?.setupSeasonPassDetails(seasonPass)
        seasonPassBarcodeText.text = seasonPass?.barcode?.data
        // Registered before the first layout pass so the listeners can read measured sizes.
        addViewTreeObservers()
        viewSwitcher.outAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_out)
        viewSwitcher.inAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in)
        // Runs at startup so the enlarge-photo tooltip shows until the user has opened the photo
        // preview once.
        handleTooltipVisibility()
        memberLabel.text =
            AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_MEMBER)
        passTypeLabel.text =
            AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_PASS_TYPE)
        diningPlanLabel.text =
            AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_DINING_PLAN)

        GlideLoader.load(
            activity,
            deleteSeasonPass,
            AppResources.getDetailImageUrl(Detail.Id.PASSES_TRASH_ICON_IMAGE_URL_STRING)
        )
    }

    private fun addViewTreeObservers() {

        // Places the customer photo so it overlaps the lower edge of the top image; sizes are only
        // known after layout.
        topPassImage.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    // Removed first so the placement runs only once, even though global layout
                    // fires on every layout pass.
                    topPassImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val userImageHeight =
                        resources.getDimension(R.dimen.season_pass_user_image).toInt()
                    // For example, a 400px top image, 16px default padding and a 120px photo give
                    // a top margin of 296px.
                    val topMargin =
                        topPassImage.measuredHeight + resources.getDimensionPixelOffset(R.dimen.default_padding) - userImageHeight
                    val largePadding = resources.getDimensionPixelOffset(R.dimen.large_padding)
                    val params =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            userImageHeight
                        )
                    params.setMargins(0, topMargin, largePadding, 0)
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    userImageContainer.layoutParams = params
                    val imageUrl = seasonPass?.customer?.imageSource
                    // With no image URL the container keeps its layout visibility and no click
                    // handler is attached.
                    if (imageUrl != null) {
                        val context = activity
                        if (context != null) {
                            Glide.with(context)
                                .load(imageUrl)
                                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.photo_placeholder_hero).dontAnimate())
                                .into(userImage)
                            userImage.setOnClickListener {
                                val fragmentManager =
                                    context.supportFragmentManager
                                val customerImageDialogFragment =
                                    CustomerImageDialogFragment.newInstance(
                                        imageUrl
                                    )
                                customerImageDialogFragment.show(fragmentManager, "")
                                // Records that the preview was seen, so the following
                                // handleTooltipVisibility call hides the tooltip for good.
                                SharedPrefsHelper.setHasUserSeenImagePreview()
                                handleTooltipVisibility()
                            }
                            userImageContainer.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while placing the photo is only logged, and the layout stays as
                    // inflated.
                    Log.d(TAG, "view tree observer error")
                }
            }
        })

        seasonPassBarcode.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    seasonPassBarcode.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The no-argument Handler posts to the looper of the calling thread, here the
                    // main thread running the layout callback.
                    val handler = Handler()
                    // Waits DELAY_MILLIS (100ms) after the first layout, then reads the barcode
                    // view's height.
                    handler.postDelayed({
                        val measuredHeight = seasonPassBarcode.measuredHeight
                        // Makes the barcode view square, with the height as both sides; a 250px
                        // tall view becomes 250 by 250.
                        val params = RelativeLayout.LayoutParams(
                            measuredHeight,
                            measuredHeight
                        )
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        seasonPassBarcode.layoutParams = params
                        // Asks for a barcode bitmap of that size; the result comes back through
                        // onBarcodeImageReceived.
                        presenter?.setupSeasonPassBarcode(
                            seasonPass?.barcode?.data,
                            measuredHeight
                        )
                    }, DELAY_MILLIS.toLong())
                } catch (e: Exception) {
                    Log.d(TAG, "view tree observer error")
                }
            }
        })
    }

    override fun setupPassBackgrounds(
        topImageUrl: String,
        topImagePlaceholder: Int,
        bottomImageUrl: String,
        bottomImagePlaceholder: Int
    ) {
        // Glide is tied to this fragment, so requests stop with its lifecycle; the image is set
        // only once onResourceReady delivers it.
        Glide.with(this)
            .load(topImageUrl)
            .apply(
                RequestOptions.centerCropTransform().placeholder(topImagePlaceholder)
            )
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    drawable: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    topPassImage.setImageDrawable(drawable)
                }
            })
        Glide.with(this)
            .load(bottomImageUrl)
            .apply(
                RequestOptions.centerCropTransform().placeholder(bottomImagePlaceholder)
            )
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    drawable: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // The bottom image is the background of the switcher, so it stays behind both
                    // sides of the card.
                    viewSwitcher.background = drawable
                }
            })
    }

    override fun onBarcodeImageReceived(bitmap: Bitmap) {
        seasonPassBarcode.setImageBitmap(bitmap)
    }

    private fun deleteSeasonPass() {
        activity?.let {
            // Nothing happens if the fragment is no longer attached to an activity.
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setMessage(
                AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_DELETE_PASS)
            )
            builder.setPositiveButton(
                AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_DELETE_YES)
            ) { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed first; the presenter then deletes the pass and reports
                // back through onSeasonPassDeleted.
                presenter?.deletePass(seasonPass)
            }
            builder.setNegativeButton(
                AppResources.getString(VenueMessage.Key.TEXT_PASS_DETAILS_DELETE_NO)
            ) { dialog, which -> dialog.dismiss() }
            builder.show()
        }
    }

    override fun onSeasonPassDeleted() {
        // Closing the host activity is how the screen leaves after a delete.
        activity?.finish()
    }

    override fun showDetails(
        passType: String,
        customerName: String,
        yearVisit: String,
        visitsNumber: String,
        diningPlan: String
    ) {
        this.passType.text = passType
        memberValue.text = customerName
        // The year is put into the year_visits string resource; the visit count is shown in its
        // own view.
        visitsLabel.text = getString(R.string.year_visits, yearVisit)
        yearVisits.text = visitsNumber
        this.diningPlan.text = diningPlan
        GlideLoader.load(
            activity,
            parkLogo,
            AppResources.getDetailImageUrl(Detail.Id.PASSES_IN_APP_PASS_LOGO_IMAGE_URL_STRING)
        )
    }

    private fun handleTooltipVisibility() {
        // Inflates the tooltip only while the preview flag is unset; after that it only hides the
        // tooltip if it was inflated.
        if (!SharedPrefsHelper.hasUserSeenImagePreview()) {
            if (!isTooltipInflated) {
                isTooltipInflated = true
                tooltipView = tooltipStub.inflate().findViewById<View>(R.id.tooltip) as TooltipView
                tooltipView?.setBackgroundResource(R.drawable.coachmark_enlarge_photo)
            }
        } else {
            // If the preview was already seen when the screen opened, the stub is never inflated
            // and nothing shows.
            if (tooltipView != null && this.tooltipView != null) {
                tooltipView?.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, after the view setup in onViewCreated.
        presenter?.reset()
    }

    /**
     * Toggles the card side, driven by the activity live data observed in onViewCreated.
     */
    fun showDetails() {
        // Fades the customer photo out by default; the back branch reverses the range to fade it
        // in.
        val flip: ObjectAnimator = ObjectAnimator.ofFloat(userImageContainer, "alpha", 1f, 0f)
        flip.duration = 300
        flip.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Before fading in a hidden photo, alpha is set to 0 and the view made visible so
                // the fade is seen.
                if (userImageContainer.visibility == View.GONE) {
                    userImageContainer.alpha = 0f
                    userImageContainer.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hides the photo only after a fade out has reached alpha 0, so it no longer takes
                // touches.
                if (userImageContainer.visibility == View.VISIBLE && userImageContainer.alpha == 0.0f) {
                    userImageContainer.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // ignore
            }

            override fun onAnimationRepeat(animation: Animator) {
                // ignore
            }
        })
        // Relies on ViewSwitcher setting the hidden child to GONE, so a GONE benefits panel means
        // the details side is showing.
        if (passBenefits.visibility == View.GONE) {
            // The title and benefits are loaded only the first time the benefits side opens; later
            // flips reuse the text.
            if (passBenefitsTitle.text.isEmpty()) {
                passBenefitsTitle.text = presenter?.getPassBenefitsTitle(seasonPass?.seasonType)
            }
            if (TextUtils.isEmpty(benefits.text.toString())) {
                presenter?.getPassBenefits(seasonPass?.seasonType)
            }
            viewSwitcher.showNext()
            // Reports the benefits side to the presenter, which can then call showPassInfo for
            // analytics.
            presenter?.showPassInfo()
        } else {
            // Returns to the details side and fades the photo back in from 0 to 1 over 300ms.
            viewSwitcher.showPrevious()
            flip.setFloatValues(0f, 1f)
            presenter?.showPassDetails()
        }
        flip.start()
    }

    override fun onSeasonPassBenefitsReceived(benefits: String) {
        // Turns each literal backslash-n pair into a real line break; "A\nB" in the source text
        // shows as two lines.
        this.benefits.text = benefits.replace("\\n", "\n")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after super when the view is torn down, so the presenter can stop work that would
        // touch the destroyed views.
        presenter?.cancel()
    }

    /**
     * Sends the details analytics event when the card flips back to the details side.
     */
    override fun showPassDetails() {
        activity?.let {
            SeasonPassAnalytics.sendSeasonPassAnalyticsItem(
                it,
                SeasonPassAnalytics.SeasonPassAnalyticsItem.SeasonPassDetails,
                SeasonPassModule.getInstance().isUserInVenue,
                SeasonPassModule.getInstance().venueId ?: ""
            )
        }
    }

    /**
     * Sends the info analytics event when the benefits side is shown; it is skipped when the
     * fragment is detached.
     */
    override fun showPassInfo() {
        activity?.let {
            SeasonPassAnalytics.sendSeasonPassAnalyticsItem(
                it,
                SeasonPassAnalytics.SeasonPassAnalyticsItem.SeasonPassDetailsInfo,
                SeasonPassModule.getInstance().isUserInVenue,
                SeasonPassModule.getInstance().venueId ?: ""
            )
        }
    }

    companion object {

        /**
         * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
         */
        private const val FRAGMENT_POSITION = "position"
        private const val SEASON_PASS = "season_pass"
        private const val TAG = "SeasonPassDetailsFragme"
        /**
         * Delay in milliseconds before the barcode is sized and requested after the first layout.
         */
        const val DELAY_MILLIS = 100

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SeasonPassDetailsFragment.
         */
        fun newInstance(seasonPass: SeasonPass, fragmentPosition: Int): SeasonPassDetailsFragment {
            // Puts the pass and position in the arguments, not in the constructor, so they survive
            // the framework recreating the fragment.
            val fragment = SeasonPassDetailsFragment()
            val args = Bundle()
            args.putSerializable(SEASON_PASS, seasonPass)
            args.putInt(FRAGMENT_POSITION, fragmentPosition)
            fragment.arguments = args
            return fragment
        }
    }
}
