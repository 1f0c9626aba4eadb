/*
 * Shows the store's product groups in a sticky-header list and routes each tap to product detail,
 * a browser, a sign-in prompt, an external food-and-beverage page or an in-app menu chooser.
 * Settings reach it through the Bundle built by newInstance and read in onCreate, and onAttach
 * requires the host to implement CommerceListener, which receives every navigation request. In
 * menu-shortcut mode it skips the list and goes straight to menu selection. Otherwise
 * onActivityCreated binds activity-scoped StoreViewModel and DiningFragmentViewModel LiveData to
 * the observers below. The loading view is visible from onCreateView until stopLoading hides it
 * after data, an error or the shortcut.
 */
package te2.io.commerce.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import te2.io.commerce.CommerceModule
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.analytics.FoodAndBeverageAnalytics
import te2.io.commerce.viewmodel.DiningFragmentViewModel
import te2.io.commerce.viewmodel.StoreViewModel

class StoreFragment : Fragment() {

    private var isFoodAndBevEnabled: Boolean = false
    /**
     * Public and read from the arguments in onCreate; when true the list is never built and
     * onActivityCreated navigates to menu selection instead.
     */
    var isContinueToChooseAMenu: Boolean = false
    private var isReserveDiningEnabled: Boolean = false
    private lateinit var foodAndBevStoreBaseURL: String
    private lateinit var diningReservationBaseURL: String
    private var chooseMenuFragment: ChooseMenuFragment? = null
    private var storeViewModel: StoreViewModel? = null
    /**
     * Lets storeListObserver hide the error view again once a later load delivers products.
     */
    private var isErrorShown: Boolean = false
    private var isFoodAndBevUserSignInRequired: Boolean = false
    private var commerceListener: CommerceListener? = null
    private var loadingContainer: View? = null
    private var errorContainer: View? = null
    private var mDiningViewModel: DiningFragmentViewModel? = null

    /**
     * Holds the latest menu list delivered by poiMenuObserver.
     */
    private var listOfPoiMenus: List<ApiPoiMenu>? = null

    /**
     * The host Context must implement this; onAttach throws ClassCastException otherwise.
     */
    interface CommerceListener {
        fun onProductSelected(product: Product?)
        fun continueToFoodAndBevChromeCustomTab(url: String, isFoodAndBevUserSignInRequired: Boolean)
        fun commercePageViewed()
    }

    /**
     * The Pair's first value flags that a food-and-beverage menu exists, and a null second value
     * is treated as a failed load. The type filter ignores case and drops null or empty types, so
     * types "ProductGroup", "productgroup", "Product" and null keep two items.
     */
    private val storeListObserver = Observer<Pair<Boolean?, List<Product>?>?> {
        val products = it?.second
        if (products != null) {
            if (isErrorShown) {
                isErrorShown = false
                errorContainer!!.visibility = View.GONE
            }
            stopLoading()
            // Only product groups are listed in the store
            val productGroups = products.filter { product ->
                !product.type.isNullOrEmpty() && product.type.equals(PRODUCT_GROUP, true)
            }
            storeAdapter?.setData(productGroups)

            // Example: first = true and food-and-beverage enabled, but poiMenuLiveData holds an
            // empty list, gives false. The adapter is told only when at least one option is
            // available, so it never receives two falses from here.
            val isFoodAndBevMenuAvailable = it?.first == true && isFoodAndBevEnabled &&
                    !storeViewModel?.poiMenuLiveData?.value.isNullOrEmpty()
            // Safe to read the lateinit field here because onCreate always assigns it, to "" at
            // worst, before any observer is attached.
            val isReserveDiningAvailable = isReserveDiningEnabled && diningReservationBaseURL.isNotEmpty()
            if (isFoodAndBevMenuAvailable || isReserveDiningAvailable) {
                mDiningViewModel?.orderNowCardIsDisplayed()
                storeAdapter?.setMenuAvailablity(isFoodAndBevMenuAvailable, isReserveDiningAvailable)
            }
        } else {
            stopLoading()
            // A null product list hides the loader and hands error display to the view model.
            storeViewModel?.showError()
        }
    }
    private var storeAdapter: StoreAdapter? = null
    private var recyclerView: RecyclerView? = null

    companion object {

        private const val KEY_IS_FOOD_AND_BEV_ENABLED = "KEY_IS_FOOD_AND_BEV_ENABLED"
        private const val CONTINUE_TO_CHOOSE_A_MENU = "CONTINUE_TO_CHOOSE_A_MENU"
        private const val KEY_SHOW_RESERVE_DINING = "KEY_SHOW_RESERVE_DINING"
        private const val KEY_FOOD_AND_BEV_STORE_BASE_URL = "KEY_FOOD_AND_BEV_STORE_BASE_URL"
        private const val KEY_DINING_RESERVATION_BASE_URL = "KEY_DINING_RESERVATION_BASE_URL"
        private const val KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED = "KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED"
        private const val PRODUCT_GROUP = "ProductGroup"

        /**
         * The only way to supply the arguments onCreate needs; a fragment created without an
         * arguments Bundle throws there.
         */
        fun newInstance(isFoodAndBevEnabled: Boolean, continueToChooseAMenu: Boolean, isReserveDiningEnabled: Boolean, foodAndBevStoreBaseURL: String, diningReservationBaseURL: String, isFoodAndBevUserSignInRequired: Boolean): StoreFragment {
            val frag = StoreFragment()
            val args = Bundle()
            args.putBoolean(KEY_IS_FOOD_AND_BEV_ENABLED, isFoodAndBevEnabled)
            args.putBoolean(CONTINUE_TO_CHOOSE_A_MENU, continueToChooseAMenu) // determine the way we nav
            args.putBoolean(KEY_SHOW_RESERVE_DINING, isReserveDiningEnabled)
            args.putString(KEY_FOOD_AND_BEV_STORE_BASE_URL, foodAndBevStoreBaseURL)
            args.putString(KEY_DINING_RESERVATION_BASE_URL, diningReservationBaseURL)
            args.putBoolean(KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED, isFoodAndBevUserSignInRequired)

            frag.arguments = args
            return frag
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is CommerceListener)
            throw ClassCastException(context.toString() + " must implement StoreFragment.onProductSelected(product)")
        commerceListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getBoolean returns false for a missing key, so the throw fires only when the
        // whole arguments Bundle is null. A missing URL becomes "", which turns off the matching
        // external-page path.
        isFoodAndBevEnabled = arguments?.getBoolean(KEY_IS_FOOD_AND_BEV_ENABLED)
                ?: throw IllegalStateException("Must use StoreFragment.newInstance() to Instantiate")
        isContinueToChooseAMenu = arguments?.getBoolean(CONTINUE_TO_CHOOSE_A_MENU)
                ?: throw IllegalStateException("Must use StoreFragment.newInstance() to Instantiate")
        isReserveDiningEnabled = arguments?.getBoolean(KEY_SHOW_RESERVE_DINING) ?: false
        foodAndBevStoreBaseURL = arguments?.getString(KEY_FOOD_AND_BEV_STORE_BASE_URL) ?: ""
        diningReservationBaseURL = arguments?.getString(KEY_DINING_RESERVATION_BASE_URL) ?: ""
        isFoodAndBevUserSignInRequired = arguments?.getBoolean(KEY_FOOD_AND_BEV_USER_SIGNIN_REQUIRED) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_store, container, false)
        // Starts in the loading state with the error view hidden; stopLoading and the error
        // observer change these later.
        loadingContainer = view.findViewById<View>(R.id.loading_container).apply { visibility = View.VISIBLE }
        errorContainer = view.findViewById<View>(R.id.fragment_error_container).apply { visibility = View.GONE }
        recyclerView = view.findViewById(R.id.lvCommerce)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        commerceListener?.commercePageViewed()

        // In shortcut mode no adapter is attached, so the RecyclerView stays empty.
        if (!isContinueToChooseAMenu) {
            storeAdapter = StoreAdapter(
                    view.context,
                    {
                        // Order matters: a signed-out user tapping a link that carries both the
                        // login-required and open-browser flags is asked to sign in rather than
                        // sent to the browser. A signed-in user with the same link goes to the
                        // browser, and a link with neither flag opens product detail.
                        if (it.purchaseLink != null && it.purchaseLink.contains(StoreViewModel.QUERY_PARAM_LOGIN_REQUIRED_TRUE) && !CommerceModule.authManager.isUserSignedIn) {
                            storeViewModel?.productLoginRequired()
                        } else if (it.purchaseLink?.contains(StoreViewModel.QUERY_PARAM_OPEN_BROWSER_TRUE) == true) {
                            storeViewModel?.openProductInBrowser(it)
                        } else {
                            commerceListener?.onProductSelected(it)
                        }
                    },
                    {
                        continueToChooseAMenu()
                    },
                    {
                        continueToDiningReservation()
                    })

            // Inserted at index 0 of the decoration list so sticky headers come before any other
            // decoration; the cast requires StoreAdapter to implement StickyHeaderAdapter.
            val headersDecor = StickyHeaderDecoration(storeAdapter as StickyHeaderAdapter<RecyclerView.ViewHolder>)
            recyclerView?.addItemDecoration(headersDecor, 0)
            recyclerView?.adapter = storeAdapter
            recyclerView?.layoutManager = LinearLayoutManager(view.context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The loader is hidden here because no list data will arrive in this mode.
        if (isContinueToChooseAMenu) {
            continueToChooseAMenu()
            stopLoading()
        } else {
            // Scoped to the host activity, so these instances are shared with other fragments of
            // that activity; the cast assumes the host is a FragmentActivity.
            storeViewModel = ViewModelProviders.of(context as FragmentActivity).get(StoreViewModel::class.java)
            mDiningViewModel = ViewModelProviders.of(context as FragmentActivity).get(DiningFragmentViewModel::class.java)
            storeViewModel?.storeListLiveData?.observe(this@StoreFragment.viewLifecycleOwner, storeListObserver)

            // Only a true event shows the error view; it also sets isErrorShown so the next
            // successful list hides it.
            storeViewModel?.loadingErrorLiveData?.observe(this@StoreFragment.viewLifecycleOwner, EventObserver<Boolean> {
                if (it) {
                    isErrorShown = true
                    errorContainer!!.visibility = View.VISIBLE
                    stopLoading()
                }
            })

            storeViewModel?.poiMenuLiveData?.observe(this@StoreFragment.viewLifecycleOwner, poiMenuObserver)
            storeViewModel?.poiMenuSelectedLiveData?.observe(this@StoreFragment.viewLifecycleOwner, poiMenuSelectedObserver)
            //Grabs the most recent liveData -> list of products and hands it to the store adapter.
            if (storeViewModel?.storeListLiveData?.value != null) {
                storeListObserver.onChanged(storeViewModel?.storeListLiveData?.value)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // If a ChooseMenuFragment occupies the child container when the fragment restarts, the
        // loader is hidden because no list load is pending.
        val fragmentViewing = childFragmentManager.fragments
        if (fragmentViewing.isNotEmpty() && childFragmentManager.findFragmentById(R.id.fragment_container) is ChooseMenuFragment) {
            //Stop loader
            stopLoading()
        }

    }

    /**
     * The isAdded check keeps activity!! from throwing after detach; runOnUiThread lets callers on
     * any thread hide the view.
     */
    private fun stopLoading() {
        if (isAdded) {
            activity!!.runOnUiThread { loadingContainer?.visibility = View.GONE }
        }
    }

    /**
     * Uses the same condition as isReserveDiningAvailable in storeListObserver, so the button acts
     * only when it was offered.
     */
    private fun continueToDiningReservation() {
        if (isReserveDiningEnabled && diningReservationBaseURL.isNotEmpty()) {
            commerceListener?.continueToFoodAndBevChromeCustomTab(diningReservationBaseURL, isFoodAndBevUserSignInRequired)
        }
    }

    /**
     * A configured external store URL wins. Only when food-and-beverage is disabled or its URL is
     * empty does the in-app ChooseMenuFragment replace the activity's container.
     */
    private fun continueToChooseAMenu() {
        if (isFoodAndBevEnabled && foodAndBevStoreBaseURL.isNotEmpty()) {
            commerceListener?.continueToFoodAndBevChromeCustomTab(foodAndBevStoreBaseURL, isFoodAndBevUserSignInRequired)
        } else {
            chooseMenuFragment = ChooseMenuFragment.newInstance()
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            // Added to the back stack so Back returns to the previous screen.
            transaction?.addToBackStack(ChooseMenuFragment::class.java.name)

            // Fades in when reached straight from the shortcut and slides in when opened from the
            // list.
            if (isContinueToChooseAMenu) {
                transaction?.setCustomAnimations(android.R.anim.fade_in, 0, 0, android.R.anim.fade_out)
            } else {
                transaction?.setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
            }
            transaction?.replace(R.id.container, chooseMenuFragment!!)?.commit()

            // Analytics are sent only for the in-app menu path, not for the external page.
            activity?.let { FoodAndBeverageAnalytics.sendFoodAndBeverageAnalyticsItem(it, FoodAndBeverageAnalytics.FoodAndBeverageAnalyticsItem.PoiMenuList) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Notifies the hosting activity on every resume, not only the first attach.
        activity?.onAttachFragment(this)
    }

    private val poiMenuObserver = Observer<List<ApiPoiMenu>> {
        listOfPoiMenus = it
    }

    /**
     * True means a menu was chosen, and the dining view model records the order click; false shows
     * a dismissible dialog saying the menu failed to load.
     */
    private val poiMenuSelectedObserver = EventObserver<Boolean> {
        if (it) {
            mDiningViewModel?.foodAndBevDiningListOrderClicked()
        } else {
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.message_problem_loading_menu_parks))
                .setPositiveButton(getString(R.string.dismiss)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
