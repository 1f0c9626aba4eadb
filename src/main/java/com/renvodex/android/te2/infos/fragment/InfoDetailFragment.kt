/*
 * Shows one InfoLink as a detail screen: a header image when the link has an image URL, an
 * optional description, and a vertical list of item rows with nested sub-items. newInstance puts
 * the link and an optional about-config into the fragment's arguments and assigns the provider
 * directly. onCreate reads the arguments back. onCreateView needs infoLink: it picks the layout,
 * binds the views, then calls setupScrollingBehavior, setupImageView and populateScrollView in
 * that order. On the about links, repeated presses on the scroll view ask the provider for
 * test-device data and pass a hidden-settings InfoLink to the parent fragment through
 * AboutTheAppListener, while provider errors go to moduleListener.
 */
package com.renvodex.android.te2.infos.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.renvodex.android.te2.infos.InfoModuleListener
import com.renvodex.android.te2.infos.R
import com.renvodex.android.te2.infos.configuration.AboutInfoConfig
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Info
import com.renvodex.te2.core.model.InfoLink
import com.renvodex.te2.core.model.TestDevice
import com.renvodex.te2.core.util.HtmlContentUtils

class InfoDetailFragment : Fragment() {
    private lateinit var descriptionTextView: TextView
    private var infoImageView: ImageView? = null
    private var infoConfig: AboutInfoConfig? = null
    internal var infoLink: InfoLink? = null
    internal var infoDataProvider: InfoDataProvider? = null
    internal var aboutTheAppListener: AboutTheAppListener? = null
    internal var moduleListener: InfoModuleListener? = null
    internal var appBarLayout: AppBarLayout? = null
    internal var collapsingToolbarLayout: CollapsingToolbarLayout? = null
    internal lateinit var nestedScrollView: NestedScrollView
    internal lateinit var contentLinearLayout: LinearLayout

    /**
     * Counts ACTION_DOWN presses on the scroll view for the about links; it resets to 0 each time
     * the hidden-settings request is sent.
     */
    private var tapCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values come from the Bundle built in newInstance; infoConfig stays null when the
        // provider had no about config.
        val arguments = arguments
        if (arguments != null) {
            infoLink = arguments.getParcelable(ARG_INFO_LINK)
            infoConfig =
                arguments.getParcelable(ABOUT_CONFIGURATION)
        }
        // The as? cast yields null when there is no parent fragment or the parent doesn't
        // implement the interface; the screen still renders, but hidden settings have nowhere to
        // go.
        aboutTheAppListener = parentFragment as? AboutTheAppListener
        if (aboutTheAppListener == null) {
            Log.d(TAG, "Parent is not an instance of AboutTheAppListener")
        }
    }

    @SuppressLint("RestrictedApi")
    @Suppress("DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without infoLink no view is created and the lateinit views stay unset, so the helper
        // methods below must not run in that case.
        val infoLink = infoLink
        if (infoLink == null) {
            Log.d(TAG, "Fragment should be started using $TAG#newInstance(InfoLink).")
            return null
        }

        val layout: Int
        // The image layout is used only when the image exists and its URL is non-empty; an image
        // with an empty URL falls back to the scroll layout.
        if (infoLink.image != null && !TextUtils.isEmpty(infoLink.image?.url)) {
            layout = R.layout.fragment_info_detail
        } else {
            layout = R.layout.info_detail_scroll_layout
        }
        val view = inflater.inflate(layout, container, false)
        // Only logs the root background color and a color resource. A background that is not a
        // ColorDrawable throws ClassCastException, which is caught so inflation goes on.
        try {
            val drawable = view.background
            val colorOne = (drawable as ColorDrawable).color
            Log.d(TAG, "colorOne: $colorOne, view.getWidth(): ${view.id}, view.getHeight(): ${view.height}")
            val context = context
            val color = context?.let { ContextCompat.getColor(it, R.color.colorDiscount) }
            Log.d(TAG, "getResources().getColor(R.color.colorDiscount): $color")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // These lookups can return null when the inflated layout lacks the view;
        // setupScrollingBehavior and setupImageView check for null before using them.
        appBarLayout = view.findViewById(R.id.info_detail_app_bar_layout)
        collapsingToolbarLayout = view.findViewById(R.id.info_detail_collapsing_toolbar)

        infoImageView = view.findViewById(R.id.info_detail_header_image_view)
        nestedScrollView = view.findViewById(R.id.info_detail_nested_scroll_view)
        contentLinearLayout = view.findViewById(R.id.info_detail_content_linear_layout)
        descriptionTextView = view.findViewById(R.id.info_detail_description_text_view)

        // Order matters: the views above must be bound first, and populateScrollView adds the rows
        // whose height the layout listener measures on the first layout pass.
        setupScrollingBehavior(view)
        setupImageView(inflater.context)
        populateScrollView(container)

        if (infoLink.id == INFO_ABOUT || infoLink.id == INFO_ES_ABOUT) {
            // Worked count: presses 1 to 4 raise tapCount from 0 to 4. On press 5 the count is 4,
            // so the request is sent, the count resets to 0 and then becomes 1, which makes every
            // later fourth press trigger again. Returning false leaves the event to the scroll
            // view, so scrolling still works.
            nestedScrollView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (tapCount >= 4) {
                        // This does nothing without a provider. Only newInstance sets it, and it is
                        // not in the arguments, so it is not restored if the system recreates the
                        // fragment.
                        infoDataProvider?.registerTestDevice(object : DataCallback<TestDevice> {
                            @SuppressLint("CheckResult")
                            override fun onData(testDevice: TestDevice) {
                                val title = getString(R.string.hidden_settings)

                                // Rows are built in a fixed order: app id, the CV version only
                                // when it is non-empty, user id, registration code, then one row
                                // per library version.
                                val infos = ArrayList<Info>()
                                infos.add(Info(getString(R.string.app_id), testDevice.appId))
                                if (!testDevice.colorvisionVersion.isNullOrEmpty()) {
                                    infos.add(
                                        Info(
                                            getString(R.string.cv_version),
                                            testDevice.colorvisionVersion
                                        )
                                    )
                                }
                                infos.add(Info(getString(R.string.app_user_id), testDevice.appUserId))
                                infos.add(Info(getString(R.string.test_device_id), testDevice.registrationCode))

                                testDevice.libraryVersions?.forEach {
                                    infos.add(Info(it.name, it.versionName))
                                }

                                // This id makes createInfoView and createSubInfoView show the
                                // bodies as selectable text when the returned link is displayed.
                                val hiddenSettingsInfoLink = InfoLink(INFO_HIDDEN_SETTINGS, title, infos = infos)

                                aboutTheAppListener?.onHiddenSettingsReady(hiddenSettingsInfoLink)
                            }

                            // A failed request is reported to the module listener; if that
                            // listener is null the error is dropped.
                            override fun onError(throwable: Throwable) {
                                moduleListener?.onModuleStopped(throwable)
                            }
                        })

                        tapCount = 0
                    }
                    tapCount++
                }
                false
            }
        }

        return view
    }

    @Suppress("DEPRECATION")
    private fun setupScrollingBehavior(view: View) {
        // Runs once, on the first layout pass. If all content fits in the visible scroll area, the
        // toolbar gets scrollFlags 0 so it stays expanded instead of collapsing over content that
        // cannot scroll. For example, content 800 px tall inside a 1200 px visible rect disables
        // collapsing.
        if (collapsingToolbarLayout != null) {
            view.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        nestedScrollView.getGlobalVisibleRect(r)
                        if (contentLinearLayout.height <= r.height()) {
                            val params =
                                collapsingToolbarLayout!!
                                    .layoutParams as AppBarLayout.LayoutParams
                            params.scrollFlags = 0
                        }
                        // Removed inside the callback so the check runs only once and later
                        // layouts do not change the flags again.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
        }
    }

    private fun setupImageView(context: Context) {
        val infoLink = infoLink!!
        // Glide loads the URL asynchronously into the header; if the image view was not found,
        // nothing is loaded.
        if (infoLink.image != null && infoImageView != null) {
            val image = infoLink.image
            infoImageView!!.contentDescription = image?.contentDescription
            Glide.with(context)
                .load(image?.url)
                .into(infoImageView!!)
        }
    }

    @Suppress("DEPRECATION")
    private fun populateScrollView(container: ViewGroup?) {
        val infoLink = infoLink!!
        // An empty or null description hides the text view instead of leaving a blank gap.
        if (!TextUtils.isEmpty(infoLink.description)) {
            val description = infoLink.description!!
            descriptionTextView.text = description

            // For direction links the description is treated as an address: tapping it opens an
            // ACTION_VIEW intent with a map query built from the raw text, and the accent color
            // marks the text as tappable.
            if (infoLink.id == INFO_DIRECTIONS || infoLink.id == INFO_ES_DIRECTIONS) {
                descriptionTextView.setOnClickListener {
                    val uri = "https://maps.google.com/maps?q=$description"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    requireContext().startActivity(intent)
                }

                descriptionTextView.setTextColor(ContextCompat.getColor(requireActivity().applicationContext, R.color.colorAccent))
            }
        } else {
            descriptionTextView.visibility = View.GONE
        }

        // Each top-level Info becomes one row. Its child infos are inflated and appended inside
        // that row before the row is added, so nesting goes one level deep.
        for (info in infoLink.infos) {
            val infoView = createInfoView(info, container)

            val infos = info.infos
            if (infos != null && infos.isNotEmpty()) {
                for (childInfo in infos) {
                    infoView.addView(createSubInfoView(childInfo, container))
                }
            }
            contentLinearLayout.addView(infoView)
        }
    }

    private fun createInfoView(info: Info, container: ViewGroup?): ViewGroup {
        val infoLink = infoLink!!
        val view: View
        // About links use a dedicated layout where info.body is shown as the version; info.title
        // is not used in this branch.
        if (infoLink.id == INFO_ABOUT || infoLink.id == INFO_ES_ABOUT) {
            view = LayoutInflater.from(context).inflate(R.layout.info_about_app_layout, container, false)
            val viewGroup = view as ViewGroup

            val versionBuildTextView = viewGroup.findViewById<TextView>(R.id.info_version_build)
            versionBuildTextView.text = HtmlContentUtils.fromHtml("Version ${info.body}")
            if (TextUtils.isEmpty(info.body)) {
                versionBuildTextView.visibility = View.GONE
            }

            // Both strings are concatenated first and then parsed as HTML as a single text.
            viewGroup.findViewById<TextView>(R.id.info_supported_languages).text =
                HtmlContentUtils.fromHtml(getString(R.string.supported_languages) + getString(R.string.supported_language_list))

            //App image and name
            if (infoConfig != null) {
                val appConfig = infoConfig!!
                val appLogo = viewGroup.findViewById<ImageView>(R.id.appLogo)
                // An appIcon of 0 means no drawable resource, so the logo is hidden instead of
                // calling setImageResource.
                if (appConfig.appIcon != 0) {
                    appLogo.setImageResource(appConfig.appIcon)
                } else {
                    appLogo.visibility = View.GONE
                }
                val appNameTextView = viewGroup.findViewById<TextView>(R.id.info_app_name)
                appNameTextView.text = HtmlContentUtils.fromHtml(appConfig.appName)
                if (TextUtils.isEmpty(appConfig.appName)) {
                    appNameTextView.visibility = View.GONE
                }
            }

            //Build by
            val defConfig = AboutInfoConfig()
            // Build-by and powered-by text come from a freshly built default AboutInfoConfig, not
            // from infoConfig, so they do not change with the configuration passed in.
            val buildByTextView = viewGroup.findViewById<TextView>(R.id.info_build_by)
            buildByTextView.text = HtmlContentUtils.fromHtml(defConfig.buildBy)
            if (TextUtils.isEmpty(defConfig.buildBy)) {
                buildByTextView.visibility = View.GONE
            }

            //Powered by
            val poweredByTextView = viewGroup.findViewById<TextView>(R.id.info_powered_by)
            poweredByTextView.text = HtmlContentUtils.fromHtml(defConfig.poweredBy)
            if (TextUtils.isEmpty(defConfig.poweredBy)) {
                poweredByTextView.visibility = View.GONE
            }

        } else {
            // Other links use the generic row: title and body are parsed as HTML, and each is
            // hidden when empty.
            view = LayoutInflater.from(context).inflate(R.layout.info_item_layout, container, false)
            val viewGroup = view as ViewGroup

            val titleTextView = viewGroup.findViewById<TextView>(R.id.info_item_title_text_view)
            val bodyTextView = viewGroup.findViewById<TextView>(R.id.info_item_body_text_view)
            titleTextView.text = HtmlContentUtils.fromHtml(info.title)
            bodyTextView.text = HtmlContentUtils.fromHtml(info.body)

            if (TextUtils.isEmpty(info.title)) {
                titleTextView.visibility = View.GONE
            }
            if (TextUtils.isEmpty(info.body)) {
                bodyTextView.visibility = View.GONE
            }

            // Selectable bodies let the test-device values on the hidden-settings screen be
            // copied.
            if (INFO_HIDDEN_SETTINGS == infoLink.id) {
                bodyTextView.setTextIsSelectable(true)
            }
        }

        return view
    }

    private fun createSubInfoView(info: Info, container: ViewGroup?): ViewGroup {
        // Sub-items set title and body as plain text, unlike top-level rows, which go through
        // fromHtml.
        val view = LayoutInflater.from(context).inflate(R.layout.info_subitem_layout, container, false)
        val viewGroup = view as ViewGroup

        val titleTextView = viewGroup.findViewById<TextView>(R.id.info_subitem_title_text_view)
        val bodyTextView = viewGroup.findViewById<TextView>(R.id.info_subitem_body_text_view)
        titleTextView.text = info.title
        bodyTextView.text = info.body

        if (TextUtils.isEmpty(info.title)) {
            titleTextView.visibility = View.GONE
        }
        if (TextUtils.isEmpty(info.body)) {
            bodyTextView.visibility = View.GONE
        }

        val infoLink = infoLink!!
        if (infoLink.id == INFO_HIDDEN_SETTINGS) {
            bodyTextView.setTextIsSelectable(true)
        }

        return viewGroup
    }

    /**
     * Implemented by the parent fragment to receive the hidden-settings InfoLink; the fragment
     * looks it up in onCreate.
     */
    interface AboutTheAppListener {
        fun onHiddenSettingsReady(infoLink: InfoLink)
    }

    companion object {
        private const val INFO_HIDDEN_SETTINGS = "info_hidden_settings"
        private const val INFO_ABOUT = "info_about"
        private const val INFO_ABOUT_ES = "info_es_about"
        private const val INFO_DIRECTIONS = "info_directions"
        private const val INFO_ES_ABOUT = "info_es_about"
        private const val INFO_ES_DIRECTIONS = "info_es_directions"
        private const val TAG = "InfoDetailFragment"

        /**
         * Internal, so other code in the module can read the link from this fragment's arguments.
         */
        internal val ARG_INFO_LINK = "arg-info-link"
        private const val ABOUT_CONFIGURATION = "ABOUT_CONFIGURATION"

        /**
         * Use this factory method to create a new instance of this fragment using
         * the provided parameters.
         *
         * @param infoLink An InfoLink to load into the fragment.
         * @return A new instance of fragment InfoDetailFragment.
         */
        fun newInstance(
            infoLink: InfoLink,
            infoDataProvider: InfoDataProvider?
        ): InfoDetailFragment {
            // The link and config go into arguments, while the provider is assigned straight to
            // the field.
            val fragment = InfoDetailFragment()
            fragment.infoDataProvider = infoDataProvider
            val args = Bundle().apply {
                putParcelable(ARG_INFO_LINK, infoLink)

                var infoConfig: AboutInfoConfig? = null
                if (infoDataProvider != null) {
                    val config = infoDataProvider.config
                    if (config != null) {
                        infoConfig = config.aboutInfoConfig
                    }
                }
                // ABOUT_CONFIGURATION is written only when the provider, its config and
                // aboutInfoConfig are all non-null. Otherwise onCreate leaves infoConfig null, and
                // the about row skips the logo and app name.
                if (infoConfig != null) {
                    putParcelable(ABOUT_CONFIGURATION, infoDataProvider!!.config.aboutInfoConfig)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }
}
