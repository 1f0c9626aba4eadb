/*
 * Shows stored logger events in a list, with a spinner that narrows them to one event category.
 * onCreateView builds the spinner and the RecyclerView, then gets the view model and passes it the
 * database supplied through newInstance. Each spinner selection sends the chosen key to the
 * hosting LoggerActivity and detaches this fragment from both event LiveData sources. It then asks
 * the view model to unfilter or filter and observes the matching LiveData, so every non-null list
 * it emits replaces the adapter's contents.
 */
package com.renvodex.android.te2.infos.logger

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.android.te2.infos.R
import com.renvodex.android.te2.infos.adapter.FilterAdapter
import com.renvodex.android.te2.infos.adapter.LoggerListAdapter
import com.renvodex.android.te2.infos.logger.loggerevents.LoggerEventsViewModel
import com.renvodex.android.te2.infos.logger.models.FilterModel
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LoggerEventsEntity

class LoggerFragment: Fragment(), LoggerListAdapter.LoggerListListener,
                AdapterView.OnItemSelectedListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var listAdapter: LoggerListAdapter
    internal lateinit var viewModel: LoggerEventsViewModel
    /**
     * Two separate sources are kept so onItemSelected can remove observers from whichever one was
     * active before it switches to the other.
     */
    private var filteredObservableEvents: LiveData<List<LoggerEventsEntity>>? = null
    private var mUnfilteredObservableEvents: LiveData<List<LoggerEventsEntity>>? = null
    /**
     * Set only by newInstance. If the fragment is created any other way it stays null, and
     * onCreateView then skips setAppDatabase.
     */
    internal var appDatabase: AppDatabase? = null
    private lateinit var mFilter: Spinner


    companion object {

        private const val TAG = "LoggerFragment"

        /**
         * Use this instead of the constructor so the interactor's database reaches the view model
         * when the view is created.
         */
        fun newInstance(loggerInteractor: LoggerInteractor): LoggerFragment {
            val fragment = LoggerFragment()
            fragment.appDatabase = loggerInteractor.appDb
            return fragment
        }

        /**
         * Builds eleven entries in a fixed order, so position 0 is "ALL". onItemSelected treats
         * that key as "no filter" and passes every other key to the view model as the filter tag.
         * getString needs the fragment attached to a context, so call this only from onCreateView
         * or later.
         */
        fun setFiltersData(loggerFragment: LoggerFragment): List<FilterModel> {
            val filterItems = mutableListOf<FilterModel>()
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.FILTER_ALL)
                key = "ALL"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.BLUETOOTH)
                key = "BLUETOOTH"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.DEVICE_INFORMATION)
                key = "DEVICE_INFORMATION"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.NETWORK_ACCESS)
                key = "NETWORK_ACCESS"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.NOTIFICATION_STATE)
                key = "NOTIFICATION_STATE"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.LOCATION_UPDATE)
                key = "LOCATION_UPDATE"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.LOCATION_ACCESS)
                key = "LOCATION_ACCESS"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.BEACON_EVENT)
                key = "BEACON_EVENT"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.GEOFENCE_EVENT)
                key = "GEOFENCE_EVENT"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.VENUE_EVENT)
                key = "VENUE_EVENT"
            })
            filterItems.add(FilterModel().apply {
                textToShow = loggerFragment.getString(R.string.PLACE_MONITOR)
                key = "PLACE_MONITOR"

            })
            return filterItems
        }
    }

    fun getmUnfilteredObservableEvents(): LiveData<List<LoggerEventsEntity>>? {
        return mUnfilteredObservableEvents
    }

    fun getFilteredObservableEvents(): LiveData<List<LoggerEventsEntity>>? {
        return filteredObservableEvents
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_logger, container, false)
        initCustomSpinner(view)
        setupList(view)
        // Scoped to this fragment, so the same view model instance comes back while the fragment
        // is retained.
        viewModel = ViewModelProviders.of(this).get(LoggerEventsViewModel::class.java)
        appDatabase?.let { viewModel.setAppDatabase(it) }
        return view
    }

    private fun setupList(view: View) {
        mRecyclerView = view.findViewById(R.id.logger_list_view)
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = layoutManager
        val resources = requireContext().resources
        // The fragment itself is the click listener, through onItemClick below.
        listAdapter = LoggerListAdapter(this, resources.displayMetrics)
        mRecyclerView.adapter = listAdapter
    }

    private fun initCustomSpinner(view: View) {
        mFilter = view.findViewById(R.id.spinner)
        mFilter.onItemSelectedListener = this
        val items = setFiltersData(this)
        val adapter = FilterAdapter(requireContext(), items)
        mFilter.adapter = adapter
        mFilter.onItemSelectedListener = this
    }

    override fun onItemClick(view: View, position: Int) {
        Log.d(TAG, "onItemClick: ")
    }

    /**
     * The spinner reports its first selection once laid out, so position 0 ("ALL") fills the list
     * on first display without a user tap. Each call replaces the previous observer tied to this
     * fragment's lifecycle.
     */
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, l: Long) {
        // The spinner's own FilterAdapter supplies the FilterModel at the selected position.
        val items = (adapterView as AppCompatSpinner).adapter
        val spinnerItem = items.getItem(position) as FilterModel
        // The key is wrapped in a one-element array because filterExportLoggerEvents takes an
        // array of tags.
        val tag = arrayOf(spinnerItem.key)
        (requireActivity() as LoggerActivity).setFilter(tag[0])
        // Both sources are cleared first. For example, if "ALL" was chosen and then "BLUETOOTH",
        // the unfiltered LiveData would otherwise keep pushing every event into the adapter
        // alongside the filtered list.
        mUnfilteredObservableEvents?.removeObservers(this)
        filteredObservableEvents?.removeObservers(this)
        // The unfilter call comes before the LiveData is fetched, so the observer attaches to the
        // source for the new state.
        if (tag[0] == "ALL") {
            viewModel.unfilterLoggerEvents()
            mUnfilteredObservableEvents = viewModel.getUnfilteredLoggerEventsLiveData()

            mUnfilteredObservableEvents?.observe(this, Observer<List<LoggerEventsEntity>> { eventsEntities ->
                if (eventsEntities != null) {
                    // A null emission is ignored, and the adapter keeps its previous list.
                    listAdapter.setLoggerEventsList(eventsEntities)
                }
            })

        } else {
            // Any key other than "ALL" goes here, so adding a FilterModel to setFiltersData is
            // enough to make it filterable.
            viewModel.filterExportLoggerEvents(tag)
            filteredObservableEvents = viewModel.getFilteredLoggerEventsLiveData()

            filteredObservableEvents?.observe(this, Observer<List<LoggerEventsEntity>> { eventsEntities ->
                if (eventsEntities != null) {
                    listAdapter.setLoggerEventsList(eventsEntities)
                }
            })
        }
    }

    /**
     * Left empty: when the selection is cleared, the list keeps the last filter's results and
     * observer.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }

}
