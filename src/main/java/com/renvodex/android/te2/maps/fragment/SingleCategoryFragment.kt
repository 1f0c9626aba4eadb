/*
 * Shows the points of interest of one category, chosen by id from the activity-shared view model's
 * category list, under a row of tabs: "All" plus one tab per child category. onAttach gets the
 * view model, and onCreate builds the child list fragment that onCreateView then commits. The
 * categories observer set up in onActivityCreated fills the tabs once a matching category arrives,
 * swaps the loading view for the list, and reselects the remembered tab; with no match it adds an
 * error fragment. On each resume, wait times are observed and refreshed into the list.
 */
package com.renvodex.android.te2.maps.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.fragment.ErrorFragment
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Category
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModuleRepository
import io.te2.poi.fragment.PoiListFragment
import io.te2.poi.view.SubCategoryTabLayout
import java.util.Locale

/**
 * This fragment is the container fragment for a list of Pois from a single category.
 */
open class SingleCategoryFragment : Fragment() {

    companion object {
        private const val SINGLE_CATEGORY_ARGS = "category_args"

        /**
         * The id goes into the arguments so it survives re-creation; singleCategory reads it back
         * under the same key.
         */
        fun newInstance(categoryId: String): SingleCategoryFragment {
            return SingleCategoryFragment().apply {
                arguments = createArgumentBundle(categoryId)
            }
        }

        protected fun createArgumentBundle(categoryId: String): Bundle {
            return Bundle().apply {
                putString(SINGLE_CATEGORY_ARGS, categoryId)
            }
        }
    }

    /**
     * Read lazily, on the first categories emission; a fragment built without newInstance throws
     * IllegalStateException at that point.
     */
    private val singleCategory: String by lazy {
        arguments?.getString(SINGLE_CATEGORY_ARGS)
            ?: throw IllegalStateException("Arg SINGLE_CATEGORY_ARGS can not be null.")
    }

    private var mapsDataProvider: MapsDataProvider? = null
    private lateinit var subCategoryTabLayout: SubCategoryTabLayout
    private var loadingContainer: View? = null
    private var listContainer: View? = null
    private var poiListFragment: PoiListFragment? = null
    private lateinit var allLabel: String

    /**
     * onTabSelected only records and loads a tab while this is false; it is reset to false just
     * before the saved tab is reselected.
     */
    private var cameFromDetails = false
    /**
     * Tab index: 0 is "All" and n is children[n - 1]. It lives on the fragment rather than the
     * view, so a rebuilt view reselects the same filter.
     */
    private var lastSelectedFilter = 0
    private var locationServicesListener: MapsModuleListener? = null
    private var mMapsModuleViewModel: MapsModuleViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is scoped to the activity, so other fragments of that activity get the
        // same instance; a context that is not a FragmentActivity throws ClassCastException here.
        mMapsModuleViewModel = ViewModelProviders.of(context as FragmentActivity).get(MapsModuleViewModel::class.java)
        mapsDataProvider = mMapsModuleViewModel!!.mapsDataProvider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here, before onCreateView, because that method commits it with a non-null
        // assertion.
        poiListFragment = createPoiListFragment()
        allLabel = getString(R.string.all)
    }

    override fun onResume() {
        super.onResume()
        activity?.onAttachFragment(this)

        val poiStatusLiveData = mMapsModuleViewModel!!.getPoiStatusLiveData()
        // Null emissions are skipped; otherwise wait times are pushed first and the list is then
        // told to show them.
        poiStatusLiveData.observe(this) { wait ->
            wait?.let {
                poiListFragment?.updateWaitTimes(wait)
                poiListFragment?.onShouldShowWaitTimes()
            }
        }
        /** Retrieves the POI wait times every time the fragment resumes */
        poiStatusLiveData.refreshWaitTimes()
    }

    private fun createPoiListFragment(): PoiListFragment =
        MapPoiListFragment.newInstance().apply { setAdditionalArguments(MapsModule.instance.isWaitTimesEnabled) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_single_category, container, false)
        subCategoryTabLayout = view.findViewById(R.id.sub_category_tab_layout)
        loadingContainer = view.findViewById(R.id.loading_container)
        // The loading view stays visible and the list stays hidden until the categories observer
        // finds a matching category.
        loadingContainer?.visibility = View.VISIBLE
        listContainer = view.findViewById(R.id.category_list_container)
        listContainer?.visibility = View.GONE
        childFragmentManager.beginTransaction()
            .replace(R.id.category_list_container, poiListFragment!!)
            .commit()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMapsModuleViewModel?.locationCheckRequestedLiveData?.observe(viewLifecycleOwner, locationCheckedRequestedObserver)

        // The listener is checked only once, here, so it must be set before this callback for
        // page-view events to be forwarded.
        if (locationServicesListener != null) {
            PoiModuleRepository.poiListPageViewedLiveData.observe(viewLifecycleOwner) {
                locationServicesListener!!.poiListPageViewed()
            }
        }

        mMapsModuleViewModel?.categoriesLiveData?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                // The id only has to contain the argument, ignoring case, and the first such
                // category in list order wins: "food" matches "RESTAURANTS_FOOD". A null list or
                // no match leads to setError.
                val category = it?.firstOrNull { result ->
                    result.id?.contains(singleCategory, true) == true
                }
                if (category != null) {

                    activity?.runOnUiThread {
                        setupTabLayout(category)
                        cameFromDetails = false
                        // Selecting the tab fires onTabSelected, which loads the POIs; on first
                        // load lastSelectedFilter is 0, so "All" is shown.
                        subCategoryTabLayout.getTabAt(lastSelectedFilter)?.select()
                        loadingContainer?.visibility = View.GONE
                        listContainer?.visibility = View.VISIBLE
                    }
                } else {
                    // The error fragment is added over the container rather than replacing the
                    // list.
                    setError()
                }
            }
        )
    }

    private fun setError() {
        childFragmentManager.beginTransaction()
            .add(R.id.single_category_fragment_container, ErrorFragment.newInstance())
            .commit()
    }

    private fun setupTabLayout(category: Category) {
        // Label index equals tab position, with "All" first. children and every label must be
        // non-null or this throws. Locale.ROOT keeps the upper-casing independent of the device
        // language.
        val labels = ArrayList<String>().apply {
            add(allLabel)
            category.children!!.forEach {
                add(it.label!!.toUpperCase(Locale.ROOT))
            }
        }
        poiListFragment?.setCategory(category)
        subCategoryTabLayout.setTitles(labels)
        subCategoryTabLayout.setSimpleTabSelectedListener(object : SubCategoryTabLayout.SimpleTabSelectedListener {
            override fun onTabSelected(position: Int) {
                if (!cameFromDetails) {
                    lastSelectedFilter = position
                    // Example: position 2 loads children[1].pois, sorted by name.
                    if (lastSelectedFilter == 0) {
                        poiListFragment?.setPois(category.pois?.sortedBy { it.name })
                    } else {
                        poiListFragment?.setPois(category.children?.get(lastSelectedFilter - 1)?.pois?.sortedBy { it.name })
                    }
                }
            }
        })
    }

    private val locationCheckedRequestedObserver: Observer<Event<String>> = Observer {
        val poiId = it.contentIfNotHandled

        // The request is dropped when the id is null or when no listener or activity is present at
        // emission time.
        val context = locationServicesListener
        val fragmentActivity = activity
        if (poiId != null && context != null && fragmentActivity != null) {
            context.locationCheck(fragmentActivity, poiId)
        }
    }

    /**
     * The listener is read at each location request, but page-view forwarding only sees it if it
     * is set before onActivityCreated.
     */
    fun setMapsModuleFragmentListener(locationServicesListener: MapsModuleListener) {
        this.locationServicesListener = locationServicesListener
    }
}
