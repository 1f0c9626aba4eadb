/*
 * Shows info categories as a vertical list with sticky section headers, fed by a view model that
 * is scoped to the parent InfoModuleFragment and shared with it. onCreateView prepares the
 * RecyclerView first, so it exists before onActivityCreated starts observing categories and builds
 * an adapter and header decoration from each non-null list. A tap turns the list position into a
 * link and hands it back to the shared view model. Separately, onStart reports a page view on a
 * view model scoped to the activity.
 */
package com.renvodex.android.te2.infos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.renvodex.android.te2.infos.InfoModuleFragment
import com.renvodex.android.te2.infos.InfoModuleViewModel
import com.renvodex.android.te2.infos.R
import com.renvodex.android.te2.infos.adapter.InfoListAdapter
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoLinkData
import kotlin.jvm.JvmStatic

class InfoListFragment : Fragment(), InfoListAdapter.InfoListListener {

    companion object {
        const val TAG = "InfoListFragment"


        @JvmStatic
        fun newInstance(): InfoListFragment {
            return InfoListFragment()
        }
    }

    private var mInfoModuleViewModel: InfoModuleViewModel? = null
    internal var categories: List<InfoCategory>? = null

    private var listAdapter: InfoListAdapter? = null
    private var mRecyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_info_list, container, false)
        setupUI(v)
        return v
    }

    override fun onResume() {
        super.onResume()
        // Tells the host activity about this fragment on every resume, not only when it is first
        // attached.
        activity?.onAttachFragment(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent must be an InfoModuleFragment or this cast throws; scoping to the parent lets
        // sibling fragments of that parent share one model.
        mInfoModuleViewModel = ViewModelProviders.of(parentFragment as InfoModuleFragment).get(InfoModuleViewModel::class.java)
        // Tied to the view lifecycle, so updates stop when the view is destroyed; a null list is
        // ignored and the current adapter stays.
        mInfoModuleViewModel!!.infoCategoriesLiveData.observe(viewLifecycleOwner, Observer<List<InfoCategory>?> { categories ->
            if (categories != null) {
                this.categories = categories
                listAdapter = InfoListAdapter(categories, this)
                // The decoration reads its headers from the same adapter, which must therefore
                // implement StickyHeaderAdapter for this cast to hold.
                mRecyclerView?.addItemDecoration(StickyHeaderDecoration(listAdapter as StickyHeaderAdapter<RecyclerView.ViewHolder>), 0)
                mRecyclerView?.adapter = listAdapter
            }
        })
    }

    /**
     * Set up static UI elements
     */
    private fun setupUI(v: View) {

        mRecyclerView = v.findViewById<View>(R.id.info_list_view) as RecyclerView
        // Item changes are promised not to change the RecyclerView's own size, so it can skip
        // relayout of itself.
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
    }

    override fun onItemClick(view: View, position: Int) {
        // Nothing is forwarded when no adapter exists yet or when getLinkItem yields no link for
        // the position.
        listAdapter?.getLinkItem(position)?.let { infoLink: InfoLinkData ->
            mInfoModuleViewModel?.onInfoLinkSelected(infoLink)
        }
    }

    override fun onStart() {
        super.onStart()
        // The host activity observes the page view on its own view model.
        ViewModelProviders.of(requireActivity()).get(InfoModuleViewModel::class.java).infoListPageViewed()
    }
}
