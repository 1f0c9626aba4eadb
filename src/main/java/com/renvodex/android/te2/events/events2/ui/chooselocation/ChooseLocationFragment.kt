/*
 * Displays the points of interest for the user to pick one, nearest first. The layout is inflated
 * first, and onViewCreated sets up the toolbar back arrow. onActivityCreated then gets the
 * activity-scoped ChooseLocationViewModel and observes its distance list. Each non-null emission
 * rebuilds the RecyclerView adapter, hides the progress bar and shows the disclaimer. A tap passes
 * the chosen Poi to the ViewModel and reports it to analytics.
 */
package com.renvodex.android.te2.events.events2.ui.chooselocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.events2.EventsLocationAnalytics

class ChooseLocationFragment : Fragment() {

    private lateinit var viewModel: ChooseLocationViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.choose_location_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arrow is tinted white before it is set on the toolbar; if the drawable can't be
        // loaded, the toolbar gets a null icon.
        val upArrow = ContextCompat.getDrawable(view.context, R.drawable.ic_arrow_back_24)
        upArrow?.setTint(ContextCompat.getColor(view.context, R.color.colorPureWhite))

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar2)
        toolbar.navigationIcon = upArrow
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to the activity, so the host and its other fragments share this
        // instance and its LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(ChooseLocationViewModel::class.java)

        // Null emissions leave the spinner showing. An empty list still replaces the adapter and
        // hides the spinner.
        viewModel.poiWithDistanceListLiveData.observe(viewLifecycleOwner) { poiList ->

            if (poiList == null) {
                return@observe
            }

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(context)
            // A new adapter is made on every emission. The click stores the selection before
            // logging it, and a null name is logged as an empty string.
            recyclerView.adapter = PoiChooserAdapter(requireContext()) { selectedItem ->
                viewModel.poiSelected(selectedItem)
                EventsLocationAnalytics.reportMultipleLocationDirectionsPoiSelected(viewModel.eventNameToChooseMultiplePoi, selectedItem.name ?: "")
            }.apply {
                setData(poiList)
            }

            requireView().findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.choose_location_disclaimer).visibility = View.VISIBLE
        }

    }

    companion object {
        /**
         * Stores the ids in the arguments under the key poiIdArray.
         */
        fun newInstance(poiIdArray: Array<String>) =
                ChooseLocationFragment().apply {
                    arguments = Bundle().apply {
                        putStringArray("poiIdArray", poiIdArray)
                    }
                }


    }

}
