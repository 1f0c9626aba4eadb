/*
 * Backs the store screens by exposing the product list, POI menus and one-shot UI events as
 * LiveData. At startup it watches the repository's connectivity LiveData with a forever observer.
 * When online, that observer refetches products; when offline, it posts null. The same startup
 * work derives a commerce-enabled flag from the menu list and loads the sorted menus when food and
 * beverage is enabled. Single-product lookups first fill in the module auth token if it is empty,
 * then fetch the whole product list, pick one product by id and rewrite its purchase link when the
 * link carries a passport flag. onCleared detaches the forever observer.
 */
package te2.io.commerce.viewmodel

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.livedata.PairLiveData
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import com.renvodex.te2.core.service.PoiMenuRepository
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository
import te2.io.commerce.service.StoreRetrofitClient

class StoreViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {
    /**
     * Scope used only by onPoiMenuSelected's launch: it runs on the main thread under this job,
     * apart from viewModelScope.
     */
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val storeRetrofitClient = StoreRetrofitClient(CommerceModule.baseModuleConfig)

    private val loadingErrorMutableLiveData = MutableLiveData<Event<Boolean>>()
    val loadingErrorLiveData: LiveData<Event<Boolean>> = loadingErrorMutableLiveData

    private val poiMenuMutableLiveData = MutableLiveData<List<ApiPoiMenu>>()
    val poiMenuLiveData: LiveData<List<ApiPoiMenu>> = poiMenuMutableLiveData

    /**
     * Left internal, so code in the same module can post to it, while the public side stays
     * read-only.
     */
    internal val poiMenuSelectedMutableLiveData = MutableLiveData<Event<Boolean>>()
    val poiMenuSelectedLiveData: LiveData<Event<Boolean>> = poiMenuSelectedMutableLiveData

    private val poiMenuChooseFragmentOpenedMutableLiveData = MutableLiveData<Event<Unit>>()
    val poiMenuChooseFragmentOpenedLiveData: LiveData<Event<Unit>> =
        poiMenuChooseFragmentOpenedMutableLiveData

    private val productLoginRequiredMutableLiveData = MutableLiveData<Event<Unit>>()
    val productLoginRequiredLiveData: LiveData<Event<Unit>> = productLoginRequiredMutableLiveData

    private val openProductInBrowserMutableLiveData = MutableLiveData<Event<Product>>()
    val openProductInBrowserLiveData: LiveData<Event<Product>> = openProductInBrowserMutableLiveData

    private val storeProductsMutableLiveData = MutableLiveData<List<Product>?>()
    /**
     * True only when the menu list is non-empty; a null or empty list gives false.
     */
    val poiListCommerceEnabledListMediatorLiveData = MediatorLiveData<Boolean>()

    // Combines the commerce-enabled flag with the product list
    val storeListLiveData = PairLiveData<Boolean, List<Product>?>(poiListCommerceEnabledListMediatorLiveData, storeProductsMutableLiveData)

    /**
     * Null until the init coroutine assigns it; kept so onCleared can remove the observer from the
     * same instance.
     */
    private var internetConnectionLiveData: LiveData<Boolean>? = null

    /**
     * Runs on every connectivity change. True starts a fresh network fetch and ignores the
     * returned LiveData; false posts null, so the list half of storeListLiveData becomes null.
     */
    private val internetConnectionObserver = Observer<Boolean> {
        if (it) {
            this@StoreViewModel.getProductsLiveData()
        } else {
            storeProductsMutableLiveData.postValue(null)
        }
    }

    override fun onCleared() {
        // observeForever is not tied to a lifecycle, so without this removal the repository
        // LiveData would keep referencing the observer and, through it, this view model.
        internetConnectionLiveData?.removeObserver(internetConnectionObserver)
        super.onCleared()
    }

    init {
        viewModelScope.launch(Dispatchers.Main) {
            // With a change in network state, reload the products if there is a network and
            // send null if there is no network
            withContext(Dispatchers.Default) {CommerceRepository.hasInternetConnectionLiveData}.also {
                // The property is read on Default, but observeForever runs back on Main, as
                // LiveData requires; the reference is stored first so onCleared can find it.
                internetConnectionLiveData = it
            }.observeForever(internetConnectionObserver)

            // Commerce is enabled when the menu list is not empty
            poiListCommerceEnabledListMediatorLiveData.apply {
                // Sets value directly rather than posting, since addSource callbacks are delivered
                // on the main thread.
                this.addSource(poiMenuMutableLiveData) { list ->
                    value = list?.isNotEmpty() ?: false
                }
            }

            // When the feature is off, posting null makes the mediator emit false, and no menus
            // are requested.
            if (!CommerceModule.isFoodAndBevEnabled) {
                poiMenuMutableLiveData.postValue(null)
                return@launch
            }

            // Load the venue's POI menus, sorted by the display name of their first menu
            try {
                val venueId = CommerceModule.venueId
                val poiMenuList = PoiMenuRepository.getPoiMenusAsync(venueId, true)
                // sortedBy puts null keys first, so menus with no first menu or no display name
                // come before named ones.
                poiMenuMutableLiveData.postValue(poiMenuList.sortedBy { it.menus?.firstOrNull()?.displayName } )
            } catch (e:Exception) {
                // Any failure becomes null, which also turns the commerce flag false.
                poiMenuMutableLiveData.postValue(null)
            }
        }
    }

    /**
     * Starts an asynchronous request and returns the shared product LiveData at once; the result
     * or a null on error arrives later through postValue.
     */
    private fun getProductsLiveData(): LiveData<List<Product>?> {
        storeRetrofitClient.getProducts(CommerceModule.venueId, object : DataCallback<List<Product>> {
            override fun onData(data: List<Product>?) {
                storeProductsMutableLiveData.postValue(data)
            }

            override fun onError(throwable: Throwable) {
                Log.d(TAG, "getHomePageEventsLiveData", throwable)
                storeProductsMutableLiveData.postValue(null)
            }
        })

        return storeProductsMutableLiveData
    }

    private fun getPoiMenus() {
    }

    /**
     * Get a single product
     */
    fun getProduct(productId: String): LiveData<Product?> {
        // A fresh LiveData per call, so each caller observes only its own lookup.
        val products = MutableLiveData<Product?>()
        viewModelScope.launch {
            // The token is fetched only when empty; if the fetch yields null, the old value is
            // kept.
            if (CommerceModule.authToken.isNullOrEmpty()) {
                val authToken = CommerceModule.fetchAuthToken()
                try {
                    CommerceModule.authToken = authToken ?: CommerceModule.authToken
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Starts after the token step, so buildAuthTokenUrl appends the freshly fetched token.
            getProductRequest(productId, products)
        }
        return products
    }

    /**
     * Call the request for a single product
     */
    private fun getProductRequest(productId: String, products: MutableLiveData<Product?>) {
        storeRetrofitClient.getProducts(CommerceModule.venueId, object : DataCallback<List<Product>> {
            override fun onData(data: List<Product>?) {
                // If no product has this id, or its link is null, onData returns without posting,
                // so the caller's LiveData never emits and no error event fires.
                val specificProduct = data?.find {
                    it.id == productId
                } ?: return
                val purchaseLink = specificProduct.purchaseLink ?: return
                if (this@StoreViewModel.isPassportEnabled(purchaseLink)) {
                    specificProduct.purchaseLink = buildAuthTokenUrl(purchaseLink)
                }
                products.postValue(specificProduct)
            }

            override fun onError(throwable: Throwable) {
                Log.d(TAG, "getProductLiveData", throwable)
                products.postValue(null)
                // Only this lookup path raises the loading-error event; the message path just
                // posts null.
                loadingErrorMutableLiveData.postValue(Event(true))
            }
        })
    }

    /**
     * Same token step as getProduct, but the purchase link is rewritten with campaign tracking
     * parameters instead of the auth token.
     */
    fun getProductViaMessage(
            productId: String,
            experienceId: String,
            experienceTitle: String
    ): LiveData<Product?> {
        val products = MutableLiveData<Product?>()
        viewModelScope.launch {
            if (CommerceModule.authToken.isNullOrEmpty()) {
                val authToken = CommerceModule.fetchAuthToken()
                try {
                    CommerceModule.authToken = authToken ?: CommerceModule.authToken
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            getProductViaMessageRequest(productId, experienceId, experienceTitle, products)
        }
        return products
    }

    private fun getProductViaMessageRequest(
            productId: String,
            experienceId: String,
            experienceTitle: String,
            mutableLiveData: MutableLiveData<Product?>
    ) {
        storeRetrofitClient.getProducts(CommerceModule.venueId, object : DataCallback<List<Product>> {
            override fun onData(data: List<Product>?) {
                val specificProduct = data?.find {
                    it.id == productId
                } ?: return
                val purchaseLink = specificProduct.purchaseLink ?: return
                if (this@StoreViewModel.isPassportEnabled(purchaseLink)) {
                    // Here the passport parameter stays in the link, and no in-app flag or session
                    // token is added.
                    specificProduct.purchaseLink = buildMessageCampaignTrackingUrl(purchaseLink, experienceId, experienceTitle)
                }
                mutableLiveData.postValue(specificProduct)
            }

            override fun onError(throwable: Throwable) {
                Log.d(TAG, "getProductLiveData", throwable)
                mutableLiveData.postValue(null)
            }
        })
    }

    /**
     * Case-insensitive: "passport=YES" and "passport=Yes" both match, while "passport=no" or a
     * missing parameter gives false.
     */
    private fun isPassportEnabled(url: String): Boolean {
        return Uri.parse(url).getQueryParameter(PASSPORT)?.lowercase(Locale.getDefault()) == "yes"
    }

    private fun buildAuthTokenUrl(url: String): String {
        // The removal is exact-case, so a link carrying "passport=yes" passes isPassportEnabled
        // but keeps that text in the rewritten URL.
        val baseUrlForBuilder = url.replace(PASSPORT_YES, "")
        val uriBuilder = Uri.parse(baseUrlForBuilder).buildUpon()

        // The check looks at the whole URL string, so the name appearing anywhere, even inside
        // another value, skips the append.
        if (!baseUrlForBuilder.contains(QUERY_PARAM_IN_APP)) {
            uriBuilder.appendQueryParameter(QUERY_PARAM_IN_APP, "true")
        }
        if (!baseUrlForBuilder.contains(QUERY_PARAM_AUTH_TOKEN)) {
            uriBuilder.appendQueryParameter(QUERY_PARAM_AUTH_TOKEN, CommerceModule.authToken)
        }

        uriBuilder.build()
        return uriBuilder.toString()
    }

    /**
     * Example: experienceId "42" with an empty title appends utm_term=42 and campaign_id=42 only;
     * empty strings skip their parameters.
     */
    fun buildMessageCampaignTrackingUrl(
            url: String,
            experienceId: String,
            experienceTitle: String
    ): String {
        val uriBuilder = Uri.parse(url).buildUpon()

        // The id is written under two names, and both are skipped when utm_term already appears in
        // the URL.
        if ("" != experienceId && !uriBuilder.toString().contains(QUERY_PARAM_EXPERIENCE_ID)) {
            uriBuilder.appendQueryParameter(QUERY_PARAM_EXPERIENCE_ID, experienceId)
            uriBuilder.appendQueryParameter(QUERY_PARAM_CAMPAIGN_ID, experienceId)
        }
        if ("" != experienceTitle && !uriBuilder.toString().contains(QUERY_PARAM_EXPERIENCE_TITLE)) {
            uriBuilder.appendQueryParameter(QUERY_PARAM_EXPERIENCE_TITLE, experienceTitle)
        }

        uriBuilder.build()
        return uriBuilder.toString()
    }

    fun showError() {
        // setValue must be called on the main thread; the other event methods post, so they can be
        // called from any thread.
        loadingErrorMutableLiveData.setValue(Event(true))
    }

    fun poiMenuChooseFragmentOpened() {
        poiMenuChooseFragmentOpenedMutableLiveData.postValue(Event(Unit))
    }

    fun productLoginRequired() {
        productLoginRequiredMutableLiveData.postValue(Event(Unit))
    }

    fun openProductInBrowser(product: Product) {
        openProductInBrowserMutableLiveData.postValue(Event(product))
    }

    /**
     * Launched on this view model's own Main-plus-job scope rather than viewModelScope; the view
     * model passes itself on to handlePoiMenuSelected.
     */
    fun onPoiMenuSelected(
            activity: Activity,
            apiPoiMenu: ApiPoiMenu,
            isComingFromMenuSelector: Boolean
    ) {
        launch {
            handlePoiMenuSelected(activity, apiPoiMenu, isComingFromMenuSelector, this@StoreViewModel)
        }
    }

    fun reportOrderNowScreenDisplayed() {
        CommerceAnalytics.reportOrderNowScreenDisplayed()
    }

    fun reportMenuSelectionScreenDisplayed() {
        CommerceAnalytics.reportMenuSelectionScreenDisplayed()
    }

    /**
     * Query parameter names and fragments matched in or appended to purchase links.
     */
    companion object {
        const val TAG = "StoreViewModel"
        const val PASSPORT = "passport"
        const val QUERY_PARAM_AUTH_TOKEN = "te2_session"
        const val QUERY_PARAM_IN_APP = "te2_in_app"
        const val QUERY_PARAM_EXPERIENCE_ID = "utm_term"
        const val QUERY_PARAM_CAMPAIGN_ID = "campaign_id"
        const val QUERY_PARAM_EXPERIENCE_TITLE = "utm_campaign"
        /**
         * Matched with exact case for removal in buildAuthTokenUrl, unlike the case-insensitive
         * check in isPassportEnabled.
         */
        const val PASSPORT_YES = "passport=YES"
        const val QUERY_PARAM_LOGIN_REQUIRED_TRUE = "login_required=true"
        const val QUERY_PARAM_OPEN_BROWSER_TRUE = "open_in_browser=true"
    }
}
