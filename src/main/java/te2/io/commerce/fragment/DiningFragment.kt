/*
 * Shows a dining list of points of interest with sub-category tabs, plus an optional order card
 * that opens a menu chooser in place of the list. onCreate builds the child PoiListFragment, and
 * onCreateView hosts it behind a loading overlay. onActivityCreated gets activity-scoped view
 * models and observes them. A delivered dining category builds the tabs, and each tab choice
 * pushes its POIs into the shared PoiModuleViewModel. Tapping the order card hides the list views
 * and pushes ChooseMenuFragment onto the child back stack, which handleBackPress undoes.
 */
package te2.io.commerce.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders.of

import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi

import io.te2.poi.PoiModuleViewModel
import io.te2.poi.fragment.PoiListFragment
import io.te2.poi.view.SubCategoryTabLayout

import java.util.ArrayList
import java.util.Locale

import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.viewmodel.DiningFragmentViewModel
import te2.io.commerce.viewmodel.StoreViewModel

class DiningFragment : Fragment() {

    /**
     * Activity-scoped view models, shared with other fragments of the same activity; they stay
     * null until onActivityCreated runs.
     */
    private var mDiningFragmentViewModel: DiningFragmentViewModel? = null
    private var storeViewModel: StoreViewModel? = null
    private var mDiningFragmentListener: DiningFragmentListener? = null

    private var poiListFragment: PoiListFragment? = null
    private var subCategoryTabLayout: SubCategoryTabLayout? = null
    /**
     * Title of tab 0, read from resources in onCreate.
     */
    private var allLabel = ""
    private var mMapsModuleViewModel: PoiModuleViewModel? = null
    private var listContainer: View? = null
    private var loadingContainer: View? = null
    private var foodAndBevOrderLayout: View? = null
    /**
     * Index of the tab the user last chose, where 0 means all. It is reapplied whenever the
     * category is delivered again.
     */
    private var lastSelectedFilter = 0
    /**
     * While true, onTabSelected returns early; updateDiningList resets it to false before
     * reselecting a tab.
     */
    private var cameFromDetails = false
    private var chooseMenuFragment: ChooseMenuFragment? = null
    private lateinit var constraintLayout: ConstraintLayout

    /**
     * Observers are kept in fields so the same instance can be removed and registered again.
     */
    private val diningCategoryObserver = Observer { category: Category? -> updateDiningList(category) }
    private val menuAvailabilityObserver = Observer { isPoiCommerce: Boolean? -> onMenuAvailabilityChanged(isPoiCommerce) }
    /**
     * Handles the one-shot result of loading a menu. The loading overlay is hidden either way;
     * success reports the order click, and failure shows a dialog that only dismisses.
     */
    private val poiMenuSelectedObserver = EventObserver { success: Boolean ->
        loadingContainer?.visibility = View.GONE
        if (success) {
            mDiningFragmentViewModel?.foodAndBevDiningListOrderClicked()
        } else {
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.message_problem_loading_menu_parks))
                .setPositiveButton(getString(R.string.dismiss)) { di: DialogInterface, _: Int -> di.dismiss() }
                .show()
        }
    }

    /**
     * True shows the card and sets its click listener, replacing any earlier one. False or null
     * hides the card.
     */
    private fun onMenuAvailabilityChanged(isPoiCommerce: Boolean?) {
        if (isPoiCommerce == true) {
            mDiningFragmentViewModel?.orderNowCardIsDisplayed()
            foodAndBevOrderLayout?.visibility = View.VISIBLE
            foodAndBevOrderLayout?.setOnClickListener {
                mDiningFragmentViewModel?.foodAndBevDiningListOrderClicked()
                continueToChooseAMenu()
            }
        } else {
            foodAndBevOrderLayout?.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if a non-null host context does not implement
        // DiningFragmentListener.
        mDiningFragmentListener = context as DiningFragmentListener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so the same child is placed again each time the view
        // is recreated.
        poiListFragment = PoiListFragment.newInstance()
        allLabel = getString(R.string.all)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dining, container, false)
        subCategoryTabLayout = view.findViewById(R.id.sub_category_tab_layout)
        loadingContainer = view.findViewById(R.id.loading_container)
        foodAndBevOrderLayout = view.findViewById(R.id.food_and_bev_order_dining_list_layout)
        // The loading overlay stays up and the list stays hidden until updateDiningList gets a
        // non-null category.
        loadingContainer?.visibility = View.VISIBLE
        listContainer = view.findViewById(R.id.dining_list_container)
        listContainer?.visibility = View.GONE
        // replace, not add, so a recreated view does not get a second copy of the list.
        if (poiListFragment != null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.dining_list_container, poiListFragment!!)
                .commit()
        }

        constraintLayout = view.findViewById(R.id.constraint_layout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Create MapsModuleViewModel
        mMapsModuleViewModel = of(requireActivity()).get(PoiModuleViewModel::class.java)

        // Create DiningFragmentViewModel
        mDiningFragmentViewModel = of(context as FragmentActivity).get(
            DiningFragmentViewModel::class.java)

        // Create StoreViewModel
        storeViewModel = of(context as FragmentActivity).get(StoreViewModel::class.java)
        // LiveData throws if one observer is registered with two different owners, so it is
        // removed before it is bound to the new viewLifecycleOwner.
        mDiningFragmentViewModel?.diningLiveData?.removeObserver(diningCategoryObserver)
        mDiningFragmentViewModel?.diningLiveData?.observe(viewLifecycleOwner, diningCategoryObserver)
        storeViewModel?.poiListCommerceEnabledListMediatorLiveData?.observe(viewLifecycleOwner, menuAvailabilityObserver)
        // Each selected POI is handed once to the host, which opens its details with the slide
        // transition.
        mDiningFragmentViewModel?.selectedPoiEventLiveData?.observe(viewLifecycleOwner, EventObserver { poi: Poi ->
            if (mDiningFragmentListener != null) {
                mDiningFragmentListener!!.showDiningDetails(poi, true)
            }
        })
        mDiningFragmentViewModel?.selectedCategoryEventLiveData?.observe(viewLifecycleOwner, EventObserver { category: Category ->
            mDiningFragmentViewModel?.reportDiningFilterApplied(category)
        })
        storeViewModel?.poiMenuSelectedLiveData?.observe(viewLifecycleOwner, poiMenuSelectedObserver)
    }

    /**
     * A non-null category rebuilds the tabs and restores the last filter. A null category clears
     * the shared dining list.
     */
    private fun updateDiningList(category: Category?) {
        if (category != null) {
            setupTabLayout(category)
            cameFromDetails = false
            // lastSelectedFilter must be a valid index in the newly set titles, or the !! throws.
            subCategoryTabLayout?.getTabAt(lastSelectedFilter)!!.select()
            loadingContainer?.visibility = View.GONE
            listContainer?.visibility = View.VISIBLE
        } else  {
            mMapsModuleViewModel?.setDiningPoiList(ArrayList())
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start gives the list a fresh category labelled with DINING_CATEGORY_LABEL.
        val category = Category()
        category.label = DINING_CATEGORY_LABEL
        if (poiListFragment != null) {
            poiListFragment!!.setCategory(category)
        }
    }

    /**
     * Tab 0 is allLabel and tab i is children[i-1]'s label in upper case. For example, children
     * Snacks and Bars give [allLabel, SNACKS, BARS], so tab 2 maps to children[1]. Locale.ROOT
     * keeps the case mapping from changing with the device language.
     */
    private fun setupTabLayout(category: Category) {
        val tabData: MutableList<String> = ArrayList()
        tabData.add(allLabel)
        for (childCategory in category.children!!) {
            val filter = childCategory.label!!.toUpperCase(Locale.ROOT)
            tabData.add(filter)
        }
        subCategoryTabLayout?.setTitles(tabData)
        subCategoryTabLayout?.setSimpleTabSelectedListener(object : SubCategoryTabLayout.SimpleTabSelectedListener {
            override fun onTabSelected(position: Int) {
                if (cameFromDetails) {
                    return
                }
                lastSelectedFilter = position
                // Tab 0 sends every POI of the category and reports no filter. Other tabs send
                // that child's POIs and report the child as the applied filter.
                if (lastSelectedFilter == 0) {
                    mMapsModuleViewModel?.setDiningPoiList(category.pois)
                } else {
                    mMapsModuleViewModel?.setDiningPoiList(
                        category.children!![lastSelectedFilter - 1].pois)
                    mDiningFragmentViewModel?.reportDiningFilterApplied(
                        category.children!![lastSelectedFilter - 1])
                }
            }
        })

        // If commerce is already enabled but the card is hidden, the observer is replayed with
        // true so the card appears without waiting for a new LiveData value.
        if (storeViewModel != null && storeViewModel?.poiListCommerceEnabledListMediatorLiveData?.value == true) {
            if (foodAndBevOrderLayout?.isVisible != true) {
                menuAvailabilityObserver.onChanged(true)
            }
        }
    }

    private fun continueToChooseAMenu() {
        // Does nothing once the fragment is detached from its activity.
        val context = activity ?: return

        // Hides the tabs, order card and list, and reveals fragment_container for the menu;
        // handleBackPress reverses each of these.
        view?.findViewById<SubCategoryTabLayout>(R.id.sub_category_tab_layout)?.visibility = View.GONE
        view?.findViewById<View>(R.id.food_and_bev_order_dining_list_layout)?.visibility = View.GONE
        view?.findViewById<CoordinatorLayout>(R.id.dining_list_coordinator_layout)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.fragment_container)?.visibility = View.VISIBLE

        val chooseMenuFragment = ChooseMenuFragment.newInstance()
        val ft = childFragmentManager.beginTransaction()
        // The back stack entry is what lets popBackStack in handleBackPress remove the menu.
        ft.addToBackStack(ChooseMenuFragment::class.java.name)
        // The menu slides in from the left when added and slides out to the right when popped; 0
        // means no animation for the other two slots.
        ft.setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
        ft.replace(R.id.fragment_container, chooseMenuFragment)
        ft.commit()
        this.chooseMenuFragment = chooseMenuFragment

        FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(
            context, FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.PoiMenuList)
    }

    /**
     * Returns true only when the menu fragment is showing and has been popped. Otherwise it
     * returns false so the caller handles back itself.
     */
    fun handleBackPress(): Boolean {
        return if (chooseMenuFragment != null && chooseMenuFragment!!.isVisible) {
            childFragmentManager.popBackStack()

            view?.findViewById<SubCategoryTabLayout>(R.id.sub_category_tab_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.food_and_bev_order_dining_list_layout)?.visibility = View.VISIBLE
            view?.findViewById<CoordinatorLayout>(R.id.dining_list_coordinator_layout)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.fragment_container)?.visibility = View.GONE
            // Announces this fragment to the activity again, as onResume does.
            activity?.onAttachFragment(this)

            true
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls the activity's onAttachFragment with this fragment on every resume.
        activity?.onAttachFragment(this)
    }

    /**
     * Must be implemented by the host activity, given the cast in onAttach.
     */
    interface DiningFragmentListener {
        fun showDiningDetails(poi: Poi, showSlideTransition: Boolean)
    }

    companion object {
        private const val TAG = "DiningFragment"
        private const val DINING_CATEGORY_LABEL = "Dining"

        fun newInstance() = DiningFragment()
    }
}
