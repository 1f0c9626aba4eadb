/*
 * Shows the Lifts and Trails pages as two swipeable tabs. A single LiftsTrailsViewModel is created
 * in onCreate and handed to both child pages, so they share state. The pager fragments and adapter
 * are lazy and first touched in initViews, which runs after onCreate has set the view model.
 * showTrails is set by newInstance on the instance itself rather than through arguments, and it
 * only decides which tab is selected when the view is first set up.
 */
package te2.io.home.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.renvodex.te2.core.util.darken
import kotlinx.android.synthetic.main.lifts_trails_fragment.*
import te2.io.home.R
import te2.io.home.viewmodel.LiftsTrailsViewModel

/**
 * LiftsTrailsMainFragment holds the fragments for the Lifts and Trails pages.
 * The fragments have the details for each page.
 */
class LiftsTrailsMainFragment : Fragment() {

    private lateinit var viewModel: LiftsTrailsViewModel

    /**
     * False leaves the pager on index 0, the Lifts tab.
     */
    private var showTrails = false
    /**
     * Lazy creation delays reading viewModel until after onCreate has assigned it; index 0 pairs
     * with the lifts title and index 1 with trails.
     */
    private val pagerFragments by lazy { arrayListOf(
        LiftsTrailsFragment.newInstance(viewModel, 0),
        LiftsTrailsFragment.newInstance(viewModel, 1)
    )}
    private val pagerAdapter: FragmentPagerAdapter by lazy {
        val titles = arrayListOf(
            getString(R.string.lifts),
            getString(R.string.trails)
        )
        // The child fragment manager nests the pages under this fragment, so their lifecycle
        // follows it.
        object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = pagerFragments[position]

            override fun getCount(): Int = pagerFragments.size

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(showTrails: Boolean) = LiftsTrailsMainFragment().apply {
            this.showTrails = showTrails
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to this fragment means both tabs receive the same instance.
        viewModel = ViewModelProvider(this).get(LiftsTrailsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.lifts_trails_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Safe calls skip setup entirely when the layout lacks these views.
        viewPager_lifts_trails?.adapter = pagerAdapter
        tabLayout_lifts_trails?.setupWithViewPager(viewPager_lifts_trails)
        // Index 1 is the Trails page, matching the order of pagerFragments and titles.
        if (showTrails) viewPager_lifts_trails?.currentItem = 1

        val typedValue = TypedValue()
        // Passing true resolves references, so typedValue.data holds the final colour value and
        // not a resource id.
        requireActivity().theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorPrimary = typedValue.data
        // The tab bar gets the theme's primary colour passed through darken.
        tabLayout_lifts_trails?.setBackgroundColor(colorPrimary.darken())
    }
}
