/*
 * Lets a user add a season pass by typing a code or scanning a QR code, and shows the outcome in
 * one of four swappable stub layouts. onCreateView binds the views, creates the presenter with
 * this fragment as its view, then runs initUI to wire the text field, the barcode button and the
 * description stub. Typed codes and scan results both start a coroutine on the main dispatcher
 * that passes the string to presenter.addSeasonPass. The presenter answers through
 * onSeasonPassAdded, onSeasonPassFetchError or onDuplicateSeasonPass, and each picks its stub by a
 * LayoutPosition ordinal.
 */
package biz.te2.seasonpasses.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.activities.BarcodeScannerActivity
import biz.te2.seasonpasses.analytics.SeasonPassAnalytics
import biz.te2.seasonpasses.custom.QuickCodeDialogFragment
import biz.te2.seasonpasses.custom.views.ViewStubSwitcher
import biz.te2.seasonpasses.model.Detail
import biz.te2.seasonpasses.model.VenueMessage
import biz.te2.seasonpasses.mvp.presenter.AddSeasonPassesPresenter
import biz.te2.seasonpasses.mvp.presenter.implementation.AddSeasonPassesPresenterImpl
import biz.te2.seasonpasses.mvp.views.AddSeasonPassesView
import biz.te2.seasonpasses.network.AppResources
import biz.te2.seasonpasses.utils.GlideLoader

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddSeasonPassesFragment : BaseFragment(),
        AddSeasonPassesView,
        CoroutineScope {

    /**
     * Parent job for every launch in this fragment, since coroutineContext combines it with
     * Dispatchers.Main.
     */
    val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Ordinals index the stubs given to setStubs, so DESCRIPTION 0, SUCCESS 1, ERROR 2 and
     * DUPLICATE 3 must stay in the same order as the layouts passed there.
     */
    private enum class LayoutPosition {
        DESCRIPTION, SUCCESS, ERROR, DUPLICATE
    }

    internal lateinit var root: FrameLayout

    private lateinit var stubSwitcher: ViewStubSwitcher

    internal lateinit var code: EditText
    internal lateinit var barcode: ImageView

    private lateinit var barcodeDetector: BarcodeDetector

    internal var presenter: AddSeasonPassesPresenter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_season_pass, container, false)
        with(view) {
            root = findViewById(R.id.root)
            stubSwitcher = findViewById(R.id.stub_switcher)
            code = findViewById(R.id.code)
            barcode = findViewById(R.id.barcode)
        }

        // Created before initUI because the listeners wired there call the presenter.
        presenter = AddSeasonPassesPresenterImpl(this)



        initUI()

        // Restricted to QR codes; if the first detector is not operational a second one with the
        // same settings is built, and onBarcodeStart checks isOperational again before opening the
        // scanner.
        barcodeDetector = BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.QR_CODE).build()
        if (!barcodeDetector.isOperational) {
            barcodeDetector = BarcodeDetector.Builder(activity)
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build()
        }

        sendScreenNameToGA(getString(R.string.ga_add_pass))

        return view
    }

    override fun onResume() {
        // The !! throws if no analytics listener has been set on the module.
        SeasonPassModule.getInstance().analyticsListener!!.seasonPassAddPassesViewed()
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.cancel()

    }

    private fun initUI() {
        // Loads the background asynchronously; the root background changes only once the drawable
        // is ready, and onLoadCleared leaves the current one in place.
        Glide.with(this)
                .load(AppResources.getDetailImageUrl(Detail.Id.SIGN_UP_BACKGROUND_IMAGE_URL_STRING))
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        root.background = resource
                    }
                })

        // Layouts are passed in LayoutPosition order; the returned view goes to setInitialStub,
        // which looks up its text and image children.
        val stub = stubSwitcher.setStubs(true,
                R.layout.view_add_passes_description,
                R.layout.view_add_passess_success,
                R.layout.view_add_passess_error,
                R.layout.view_add_passes_duplicate)
        setInitialStub(stub)

        // Returns true for any editor action, so the action is always consumed; if the fragment
        // has no context when the coroutine runs, nothing is sent.
        code.setOnEditorActionListener { _, _, _ ->
            launch {
                val ctx = context ?: return@launch
                presenter?.addSeasonPass(ctx, code.text.toString())
            }
            true
        }

        barcode.setOnClickListener { onBarcodeStart() }


        code.hint = AppResources.getString(VenueMessage.Key.INSTRUCTION_ADD_PASS_TEXTFIELD_PLACEHOLDER)


        val barcodeURL = AppResources.getDetailImageUrl(Detail.Id.PASSES_BARCODE_BUTTON_IMAGE_URL_STRING)
        // Both callbacks are empty; R.drawable.ic_barcode_red is the drawable handed to the loader
        // alongside the URL.
        GlideLoader.load(activity, barcode, barcodeURL, R.drawable.ic_barcode_red, object : GlideLoader.GlideCallback {
            override fun onSuccess() {}

            override fun onError() {}
        })
    }

    private fun setInitialStub(stub: View) {
        val scanTicket = stub.findViewById<TextView>(R.id.text)
        val image = stub.findViewById<ImageView>(R.id.image)

        GlideLoader.load(activity, image, AppResources.getDetailImageUrl(Detail.Id.PASSES_NO_PASS_ICON_IMAGE_URL_STRING))

        // Falls back to the bundled scan_ticket string when the venue message is empty.
        var text: String = AppResources.getString(VenueMessage.Key.INSTRUCTION_ADD_PASS_SCAN_TICKET)
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.scan_ticket)
        }

        val spanText = SpannableString(text)

        val quickCode = getString(R.string.quick_code)
        // Draws the quick code phrase in btn_blue without an underline; tapping it opens
        // QuickCodeDialogFragment.
        val quickCodeClick = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                context?.let {
                    ds.color = ContextCompat.getColor(it, R.color.btn_blue)
                }
            }

            override fun onClick(widget: View) {
                val quickCodeDialogFragment = QuickCodeDialogFragment()
                // The !! throws if the fragment has no fragment manager when the span is clicked.
                quickCodeDialogFragment.show(fragmentManager!!, null)
                widget.invalidate()
            }
        }

        // Only the first occurrence is linked: for text "Enter a Quick Code" and quickCode "Quick
        // Code", start is 8 and end is 18; if the phrase is absent start is -1 and no span is set.
        val start = text.indexOf(quickCode)
        val end = text.indexOf(quickCode) + quickCode.length
        if (start != -1)
            spanText.setSpan(quickCodeClick, start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive touch clicks.
        scanTicket.movementMethod = LinkMovementMethod.getInstance()
        scanTicket.text = spanText
    }

    private fun onBarcodeStart() {
        // A detector that is still not operational gets a toast instead of the scanner activity.
        if (!barcodeDetector.isOperational) {
            Toast.makeText(activity, R.string.vision_api_downloading, Toast.LENGTH_LONG).show()
        } else {
            val intent = Intent(activity, BarcodeScannerActivity::class.java)
            // REQUEST_CODE lets onActivityResult pick out this scanner's result.
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and cancelled results are ignored; a missing RESULT extra or a
        // detached fragment also ends the coroutine without calling the presenter.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            this@AddSeasonPassesFragment.launch {
                val ctx = context ?: return@launch
                val result = data?.getStringExtra(RESULT) ?: return@launch
                presenter?.addSeasonPass(ctx, result)
            }
        }
    }

    /**
     * Fills the success stub with venue messages, clears the code field so another pass can be
     * entered, and logs a success event with the venue id, or an empty string when there is none.
     */
    override fun onSeasonPassAdded() {
        stubSwitcher.showStub(LayoutPosition.SUCCESS.ordinal)
        val text = stubSwitcher.getStub(LayoutPosition.SUCCESS.ordinal).findViewById<TextView>(R.id.success_text)
        text.text = AppResources.getString(VenueMessage.Key.INSTRUCTION_ADD_PASS_SUCCESSFULLY_ADDED)

        val addAnotherHint = stubSwitcher.getStub(LayoutPosition.SUCCESS.ordinal).findViewById<TextView>(R.id.add_another_text)
        addAnotherHint.text = AppResources.getString(VenueMessage.Key.INSTRUCTION_ADD_PASS_ADD_ANOTHER)

        code.setText("")

        activity?.let {
            val isUserInVenue = SeasonPassModule.getInstance().isUserInVenue
            val venueId = SeasonPassModule.getInstance().venueId
            SeasonPassAnalytics.sendSeasonPassAnalyticsItem(it, SeasonPassAnalytics.SeasonPassAnalyticsItem.SeasonPassAddSuccess, isUserInVenue, venueId ?: "")
        }

    }



    override fun onSeasonPassFetchError() {
        stubSwitcher.showStub(LayoutPosition.ERROR.ordinal)
        // Looked up as a plain View and cast safely, so if the view is not a TextView its text is
        // left unchanged.
        val text = stubSwitcher.getStub(LayoutPosition.ERROR.ordinal).findViewById<View>(R.id.text)

        (text as? TextView)?.text = AppResources.getString(VenueMessage.Key.INSTRUCTION_ADD_PASS_ERROR_ADDING)
    }

    override fun onDuplicateSeasonPass() {
        stubSwitcher.showStub(LayoutPosition.DUPLICATE.ordinal)
        val text = stubSwitcher.getStub(LayoutPosition.DUPLICATE.ordinal).findViewById<TextView>(R.id.text)
        text.text = AppResources.getString(VenueMessage.Key.TEXT_PASS_ALREADY_ADDED)
    }

    companion object {
        private const val TAG = "AddSeasonPassesFragment"

        /**
         * Arguments bundle is empty; it is attached only so the fragment has arguments set.
         */
        fun newInstance(): AddSeasonPassesFragment {
            val args = Bundle()

            val fragment = AddSeasonPassesFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Intent extra key under which onActivityResult reads the scanned string.
         */
        const val RESULT = "result"
        private const val REQUEST_CODE = 256

    }
}
