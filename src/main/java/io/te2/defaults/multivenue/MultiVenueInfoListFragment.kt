/*
 * Inflates the brand info list, then, only when the host activity implements the list listener,
 * tells it the list is shown and asks MultiVenueDataInteractor for the entries. The adapter is
 * attached when the data arrives, so the list is empty until then.
 */
package io.te2.defaults.multivenue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Module
import io.te2.defaults.R

/**
 * The brand info list of the multi-venue home (its info card): the entries from the brand info
 * address, shown with MultiVenueBrandInfoListAdapter; the host activity handles a tapped entry.
 */
class MultiVenueInfoListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_multi_venue_info_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A host that does not implement the listener gets an empty list with no layout manager,
        // and no data is requested.
        val listener = activity as? MultiVenueBrandInfoListAdapter.BrandInfoListListener ?: return
        val list = view.findViewById<RecyclerView>(R.id.brand_info_list)
        list.layoutManager = LinearLayoutManager(view.context)
        listener.onInfoListDisplayed()
        MultiVenueDataInteractor.getBrandInfoList(requireActivity().application, object : DataCallback<List<Module>> {
            override fun onData(data: List<Module>) {
                // Posting runs the adapter assignment on the list's UI thread, whichever thread
                // delivers the data.
                list.post { list.adapter = MultiVenueBrandInfoListAdapter(list.context, data, listener) }
            }

            // Errors are ignored, so a failed load leaves the list empty.
            override fun onError(throwable: Throwable) {}
        })
    }
}
