/*
 * Shows the venue home screen: a list of home items from an activity-scoped HomeVenueViewModel, an
 * app bar with a venue-specific map image, and optional events and welcome links. onCreate reads
 * the enhanced-home flag that onCreateView uses to decide whether those links appear, and
 * onActivityCreated obtains the three shared view models. onResume registers LiveData observers
 * and starts loads for takeover tiles, weather, webcams and virtual queue state. Observers push
 * results into HomeRecyclerViewAdapter, and a scroll listener reports depth milestones back to the
 * view model. onDestroyView drops every view and adapter reference once the view is gone.
 */
package io.te2.refapp.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.te2.core.model.VenueDetail
import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.defaults.BaseNavigationActivityViewModel
import io.te2.defaults.takeover.TakeoverViewModel
import io.te2.defaults.takeover.model.TakeoverTheme
import io.te2.refapp.R
import io.te2.refapp.remote_config.RemoteConfigRepository
import java.util.Locale
import kotlinx.coroutines.launch
import te2.io.home.model.HomeWebViewDetails

class HomeFragment : Fragment() {

    /**
     * Kept on the fragment so the observers can update the list and the scroll listener can read
     * positions outside the RecyclerView setup block.
     */
    internal var adapter: HomeRecyclerViewAdapter? = null
    internal var layoutManager: LinearLayoutManager? = null
    private var loadingContainer: View? = null
    private var recyclerView: RecyclerView? = null
    private var appbarLayout: AppBarLayout? = null
    private var topRoundedLine: View? = null
    private var mapImageView: AppCompatImageView? = null
    private var eventsTextView: TextView? = null
    private var welcomeTextView: TextView? = null
    /**
     * Read in onCreate, which runs before onCreateView, so the value is set when the events and
     * welcome views are configured.
     */
    private var shouldShowEnhancedOptions: Boolean = false

    private var mBaseNavigationActivityViewModel: BaseNavigationActivityViewModel? = null
    internal var mHomeVenueViewModel: HomeVenueViewModel? = null
    private var mTakeOverViewModel: TakeoverViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onAttachFragment(this)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All three view models come from the activity's provider, so this fragment shares their
        // instances with the host activity and its other fragments.
        mBaseNavigationActivityViewModel = ViewModelProviders.of(requireActivity()).get(BaseNavigationActivityViewModel::class.java)
        mHomeVenueViewModel = ViewModelProviders.of(requireActivity()).get(HomeVenueViewModel::class.java)
        mTakeOverViewModel = ViewModelProviders.of(requireActivity()).get(TakeoverViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldShowEnhancedOptions = BaseApplication.getInstance().defaultsModuleConfig.isEnhancedHomeEnabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        loadingContainer = view.findViewById(R.id.loading_container)
        eventsTextView = view.findViewById(R.id.events_text_view)
        welcomeTextView = view.findViewById(R.id.welcome_text_view)

        // Without the enhanced home, the events and welcome text views are made visible, and
        // tapping events asks the current activity to show events when it is a
        // BaseNavigationActivity.
        if (!shouldShowEnhancedOptions) {
            eventsTextView?.visibility = View.VISIBLE
            welcomeTextView?.visibility = View.VISIBLE
            eventsTextView?.setOnClickListener {
                val activity = BaseApplication.getInstance().currentActivity
                if (activity is BaseNavigationActivity) {
                    activity.showEvents()
                }
            }
        }

        // Inside apply, the bare layoutManager and adapter names refer to the RecyclerView's
        // properties, so each new instance is also copied to the fragment field through
        // this@HomeFragment.
        recyclerView = (view.findViewById<View>(R.id.recycler_view) as RecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@HomeFragment.context).also {
                this@HomeFragment.layoutManager = it
            }
            adapter = HomeRecyclerViewAdapter(view.context).also {
                this@HomeFragment.adapter = it
            }
            addOnScrollListener(mScrollListener)
        }

        mBaseNavigationActivityViewModel?.let {
            mHomeVenueViewModel?.homePageViewed()
        }

        appbarLayout = view.findViewById<View>(R.id.appbar_layout) as AppBarLayout
        topRoundedLine = view.findViewById<View>(R.id.top_rounded_line)
        appbarLayout?.addOnOffsetChangedListener(object : HomeBarLayoutStateChangedListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, appBarLayoutState: AppBarLayoutState) {
                // A collapsed bar hides the rounded line, while an expanded or idle bar shows it
                // again; any other state leaves it unchanged.
                if (appBarLayoutState === AppBarLayoutState.COLLAPSED) {
                    topRoundedLine?.visibility = View.GONE
                } else if (appBarLayoutState === AppBarLayoutState.EXPANDED || appBarLayoutState === AppBarLayoutState.IDLE) {
                    topRoundedLine?.visibility = View.VISIBLE
                }
            }
        })

        mapImageView = view.findViewById<View>(R.id.map_image_view) as AppCompatImageView

        // The venue id is lower-cased and its hyphens become underscores, so an id "Park-One"
        // looks up the drawable "homepage_default_map_park_one"; getIdentifier returns 0 when no
        // such drawable exists, and the default map is used instead.
        val venueNameKey = BaseApplication.getInstance().selectedVenueId?.toLowerCase(Locale.ROOT)?.replace("-", "_")
        val venueNameResId = resources.getIdentifier(HOME_VENUE_MAP_IMG + venueNameKey, "drawable",
                BaseApplication.getInstance().packageName)
        mapImageView?.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getInstance(),
                if (venueNameResId == 0) R.drawable.homepage_default_map else venueNameResId))

        mapImageView?.setOnClickListener {
            mHomeVenueViewModel?.mapImageClicked()
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        if (shouldShowEnhancedOptions) {
            BaseApplication.getInstance().googleAnalytics.onEnhancedHPViewed()
        }

        // The observers use the fragment as lifecycle owner; LiveData ignores re-adding the same
        // observer with the same owner, so repeated onResume calls do not register duplicates.
        mHomeVenueViewModel?.apply {
            homeItems?.observe(this@HomeFragment, homeItemsReadyObserver)
            onShowHome?.observe(this@HomeFragment, showHomeObserver)
        }

        // The observer is registered before updateTakeOverData so that the tile data it loads can
        // reach it.
        mTakeOverViewModel?.apply {
            takeOverThemeHomeTilesLiveData?.observe(this@HomeFragment, takeOverHomeTilesObserver)
            updateTakeOverData()
        }

        // Weather is requested only for ski resorts that also enable trails and weather, both read
        // from the defaults module config.
        if (BaseApplication.getInstance().defaultsModuleConfig.isSkiResort &&
                BaseApplication.getInstance().defaultsModuleConfig.showTrailsAndWeather) {
            mHomeVenueViewModel?.getWeatherInformation()
            getWeatherDetails()
        }

        // The webcam detail's value is read as a map with copy, webcamUrl and escapeUrl keys;
        // webcams are added only when copy is present, webcamUrl is non-empty and contains the
        // expected templated host, and escapeUrl equals the expected close action. A missing
        // webcamUrl becomes an empty string, which fails the check.
        viewLifecycleOwner.lifecycleScope.launch { getWebcamDetails()?.let { webcamDetails ->
            val configObject = webcamDetails.value as Map<*, *>
            val copy = configObject["copy"]
            val webcamUrl = configObject["webcamUrl"] as String? ?: ""
            val escapeUrl = configObject["escapeUrl"]

            if (webcamUrl.isNotEmpty() && copy != null && webcamUrl.contains("https://{{env}}.webcams.parkvendor.example")
                    && escapeUrl == "parkapp://actions/close") {
                mHomeVenueViewModel?.addWebcams(webcamDetails)
            }
        } }

        // Virtual queue state is fetched only when the remote config enables fast track, and it
        // uses the application's auth manager.
        if (RemoteConfigRepository.isFastTrackEnabled()) {
            mHomeVenueViewModel?.getHomeVirtualQueueState(BaseApplication.getInstance().authManager)
        }

        // Asks the host activity to rebuild its options menu each time the home screen resumes.
        activity?.invalidateOptionsMenu()
    }

    /**
     * The first list delivery also hides the loading container.
     */
    private val homeItemsReadyObserver = Observer { homeItems: List<HomeItem> ->
        hideLoading()
        adapter?.replaceAllHomeItems(homeItems)
    }

    private val showHomeObserver = Observer<Void?> { appbarLayout?.visibility = View.VISIBLE }

    /**
     * Tile images are replaced only when the list is non-empty, a takeover is active and its data
     * is loaded and cached; otherwise the adapter keeps its current images.
     */
    private val takeOverHomeTilesObserver = Observer<List<TakeoverTheme.Definition.HomeTile>> { homeTileTakeOverSettings ->
        homeTileTakeOverSettings?.let {
            if (it.isNotEmpty() && mTakeOverViewModel?.isInTakeover == true &&
                    mTakeOverViewModel?.isTakeOverDataLoadedCached == true) {
                adapter?.replaceHomeTilesImages(homeTileTakeOverSettings)
            }
        }
    }

    // Reports scroll depth milestones (0, 25, 50, 75 and 100 percent) of the home list.
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        // The first visible position is matched in order against 0, a quarter, a half and three
        // quarters of the item count. With 8 items these are 0, 2, 4 and 6, and 100 percent is
        // reported only when the last visible position is 7. With fewer than 4 items the quarter
        // mark is 0, so the 0 branch wins. A milestone is reported on every scroll callback while
        // the position matches it.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val totalItemCount = layoutManager?.itemCount ?: 0
            val progress: Int? = layoutManager?.findFirstVisibleItemPosition()

            val progressMilestone0 = 0
            val progressMilestone25 = totalItemCount / 4
            val progressMilestone50 = totalItemCount / 2
            val progressMilestone75 = totalItemCount - progressMilestone25
            val progressMilestone100 = totalItemCount - 1

            when (progress) {
                progressMilestone0 -> {
                    mHomeVenueViewModel?.onHomePageScrolled(percent = 0)
                }
                progressMilestone25 -> {
                    mHomeVenueViewModel?.onHomePageScrolled(percent = 25)
                }
                progressMilestone50 -> {
                    mHomeVenueViewModel?.onHomePageScrolled(percent = 50)
                }
                progressMilestone75 -> {
                    mHomeVenueViewModel?.onHomePageScrolled(percent = 75)
                }
                else -> {
                    val lastItemPosition = layoutManager?.findLastVisibleItemPosition()
                    if (totalItemCount > 0 && lastItemPosition == progressMilestone100) {
                        mHomeVenueViewModel?.onHomePageScrolled(percent = 100)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter is detached from the RecyclerView before the references are cleared.
        recyclerView?.adapter = null
        layoutManager = null
        recyclerView = null
        appbarLayout = null
        topRoundedLine = null
        mapImageView = null
        eventsTextView = null
        welcomeTextView = null
        adapter = null
        loadingContainer = null
    }

    private fun hideLoading() {
        loadingContainer?.visibility = View.GONE
    }

    /**
     * Returns the current venue's first detail whose id is "ctaWebcams", or null when there is no
     * current venue, no details list or no matching entry.
     */
    private suspend fun getWebcamDetails(): VenueDetail? {
        var webcamDetails: VenueDetail? = null
        VenueModule.getInstance().getCurrentVenue()?.let { venue ->
            webcamDetails = venue.details?.firstOrNull { detail ->
                detail?.id == "ctaWebcams"
            }
        }
        return webcamDetails
    }

    /**
     * Runs in the view lifecycle scope; the weatherUrl entry of the "ctaWeather" detail's map is
     * converted with toString and passed to the view model as web view details.
     */
    private fun getWeatherDetails() {
        viewLifecycleOwner.lifecycleScope.launch {
            VenueModule.getInstance().getCurrentVenue()?.let { venue ->
                venue.details?.firstOrNull { detail ->
                    detail?.id == "ctaWeather"
                }?.let { weatherDetail ->
                    val configObject = weatherDetail.value as Map<*, *>
                    mHomeVenueViewModel?.setWeatherDetailsLiveData(HomeWebViewDetails(url = configObject["weatherUrl"].toString()))
                }
            }
        }
    }

    companion object {
        /**
         * Builds a fragment with no arguments.
         */
        fun newInstance() = HomeFragment()
        const val TAG = "HomeFragment"
        /**
         * Prefix that onCreateView combines with the normalized venue id to look up the map
         * drawable.
         */
        const val HOME_VENUE_MAP_IMG = "homepage_default_map_"
    }
}
