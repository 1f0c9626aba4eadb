/*
 * A ConstraintLayout that shows the user's fast track passes and any active virtual queue session
 * in a horizontal list. In place of that list it can show a brand banner, a loading spinner, an
 * empty state or an error panel. On attach it starts a fresh coroutine job, reads labels and two
 * activity-scoped view models, and wires its child views. It then either shows the banner or loads
 * passes and subscribes to a repository refresh event. Loading runs on the main thread through
 * refreshPasses, and detaching cancels the job and removes the subscription.
 */
package io.te2.qsmart

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.qsmart.R
import com.renvodex.te2.core.livedata.EventObserver
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FastTrackPluginView : ConstraintLayout, CoroutineScope {

    private lateinit var fastTrackViewModel: FastTrackPluginViewModel

    private lateinit var adapter: FastPassesAdapter

    private lateinit var fastTrackLabel: String
    private lateinit var virtualQueueLabel: String

    private lateinit var virtualQueueManagementViewModel: VirtualQueueManagementViewModel

    /**
     * Replaced with a new Job on every attach, so coroutines launched before a detach never share
     * a parent with later ones.
     */
    var job: CompletableJob = Job()

    /**
     * Held in a field so the very same instance can be passed to removeObserver on detach; it is
     * registered with observeForever and has no lifecycle owner to remove it.
     */
    private val refreshObserver = EventObserver<Unit>{
        refreshPasses()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private lateinit var fastTrackRecyclerView: RecyclerView
    private lateinit var brandBannerView: View
    private lateinit var networkErrorView: View
    private lateinit var emptyStateView: View
    private lateinit var buyFastTrackView: View
    private lateinit var buyFastTrackViewDivider: View
    private lateinit var passesListView: View

    /**
     * Coroutines launched from this view run on the main thread, so they may touch views directly,
     * and cancelling job cancels all of them at once.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A cancelled Job cannot start new children, so a view reattached after
        // onDetachedFromWindow needs a new one; cancelling first stops any work left from an
        // earlier attach.
        if (!job.isCancelled) {
            job.cancel()
        }
        job = Job()

        val context = context
        context?.let { context ->
            fastTrackLabel = context.getString(R.string.fast_track_label)
            virtualQueueLabel = context.getString(R.string.virtual_queue_label)
            // Both casts require the hosting context to be a FragmentActivity, otherwise they
            // throw ClassCastException; the view models are shared with the activity, not owned by
            // this view.
            fastTrackViewModel = ViewModelProviders.of(context as FragmentActivity)
                .get(FastTrackPluginViewModel::class.java)
            virtualQueueManagementViewModel = ViewModelProvider(context as ViewModelStoreOwner).get(VirtualQueueManagementViewModel::class.java)
            // Must follow the label assignments above, since the init methods format strings with
            // fastTrackLabel and virtualQueueLabel.
            setViews()
            // A brand-level plugin shows only the banner: it neither loads passes nor subscribes
            // to refresh events.
            if (FastTrackRepository.isBrandLevelPlugin) {
                showBrandBanner()
            } else {
                refreshPasses()
                Log.d(TAG, "observeForever")
                // Registered only in this branch; removeObserver on detach is a no-op in the
                // banner case, because LiveData ignores observers it does not hold.
                FastTrackRepository.refreshFastTrackPluginViewLiveData.observeForever(refreshObserver)
            }
        }
    }

    private fun refreshPasses() {
        Log.d(TAG, "refreshPasses")
        // Reports failures that escape the try block below, for example from code before it, by
        // logging and showing the error panel.
        val handler = CoroutineExceptionHandler { _, throwable ->
            Log.e(TAG, "refreshPasses", throwable)
            showNetworkErrorInfo()
        }
        launch(handler) {
                Log.d(TAG, "showing loading")
                showLoading()
                invalidate()
                parent.requestLayout()
            // Cancellation, which happens when the view detaches, is caught and ignored so a
            // dropped load is not shown as an error; any other exception switches to the error
            // panel.
            try {
                // Query params are fetched first because getPasses needs them; the passes and the
                // active session are then fetched concurrently and awaited together.
                val queryParams = fastTrackViewModel.getEntitlementFromSharedLib()
                val entitlementsDeffer = async { fastTrackViewModel.getPasses(queryParams) }
                val virtualQueueDeffer = async { fastTrackViewModel.getQsmartSessionFromSharedLib() }
                val entitlement = entitlementsDeffer.await()
                val activeFastTrack = virtualQueueDeffer.await()
                // The empty state is shown only when both are missing: zero passes with an active
                // session still goes to the list view.
                if (entitlement.isNullOrEmpty() && activeFastTrack == null) {
                    Log.d(TAG, "showing empty state")
                    showEmptyState()
                } else {
                    Log.d(TAG, "Got stuff")
                    showFastTrackListView()
                    val resources = entitlement
                    Log.d(TAG, "Got Passes")
                    adapter.setData(resources)
                    // Rebuilt from scratch on each refresh. With 3 passes and an active session,
                    // it holds 4 items with the session at index 0.
                    virtualQueueManagementViewModel.fastTrackViewList = arrayListOf()
                    virtualQueueManagementViewModel.fastTrackViewList.addAll(resources)
                    activeFastTrack?.let {
                        Log.d(TAG, "Got active fast track or virtual queue")
                        adapter.setActiveSessionData(it)
                        virtualQueueManagementViewModel.fastTrackViewList.add(0, it)
                        // Scrolls back to the start so the session item placed first is visible.
                        findViewById<RecyclerView>(R.id.recyclerView_fast_track).layoutManager?.scrollToPosition(0) ?: adapter.clearActiveSession()
                    } ?: adapter.clearActiveSession()
                    // Waits 100 ms after the adapter update, then redraws and asks the parent to
                    // lay out again.
                    delay(100)
                    invalidate()
                    parent.requestLayout()
                }
            } catch (ignored: CancellationException){
                // do nothing
            }catch (e: Exception){
                Log.e(TAG, "showNetworkErrorInfo",e)
                showNetworkErrorInfo()
            }
        }
    }

    /**
     * Undoes onAttachedToWindow: stops in-flight loads and drops the forever observer so the
     * repository no longer calls into this view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
        Log.d(TAG, "removeObserver")
        FastTrackRepository.refreshFastTrackPluginViewLiveData.removeObserver(refreshObserver)
    }

    companion object {
        const val TAG = "FastTrackPluginView"
    }

    private fun setViews() {
        // The header link is hidden for brand-level plugins; when shown, tapping it asks the view
        // model for the tooltip.
        rootView.findViewById<View>(R.id.header_fast_track)
            .findViewById<ImageView>(R.id.textViewHeaderLink)?.apply {
                if (FastTrackRepository.isBrandLevelPlugin) visibility = View.GONE else visibility = View.VISIBLE
                setOnClickListener { fastTrackViewModel.showFastTrackToolTip() }
            }
        initListView()
        initBrandBannerView()
        initTicketErrorView()

        // Every attach starts from the loading state until a show* method replaces it.
        showLoading()
    }

    /**
     * Must run before initTicketErrorView, which looks up its view inside passesListView.
     */
    private fun initListView() {
        passesListView = rootView.findViewById(R.id.fast_track_list_view)
        emptyStateView = passesListView.findViewById(R.id.fast_track_empty_state_layout)
        emptyStateView.findViewById<TextView>(R.id.no_ticket_description).text = context.getString(R.string.no_virtual_queue_description, fastTrackLabel, virtualQueueLabel)
        buyFastTrackView = passesListView.findViewById(R.id.shop_fast_track_view)
        buyFastTrackView.findViewById<TextView>(R.id.textViewLink).text = context.getString(R.string.purchase_ride_upgrades)
        buyFastTrackViewDivider = passesListView.findViewById(R.id.top_divider)
        val context = rootView.context
        val activity = this.context
        // Item taps pass only the adapter position to the view model; taps on the active session
        // item carry no position.
        adapter = FastPassesAdapter(context,
            { _, position ->
                fastTrackViewModel.onEntitlementClicked(position)
            },
            { _ ->
                fastTrackViewModel.onActiveSessionClicked()
            })
        fastTrackRecyclerView = passesListView.findViewById<RecyclerView>(R.id.recyclerView_fast_track)
        // Horizontal, not reversed, so position 0, where the active session goes, is the leftmost
        // item.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        fastTrackRecyclerView.layoutManager = layoutManager
        fastTrackRecyclerView.adapter = adapter
        buyFastTrackView.setOnClickListener {
            fastTrackViewModel.onShopFastTrackClicked()
        }
    }

    /**
     * Each of the three links forwards to its own view model callback; the banner text is
     * formatted with fastTrackLabel.
     */
    private fun initBrandBannerView() {
        brandBannerView = rootView.findViewById(R.id.fast_track_banner_view)
        brandBannerView.run {
            val fastTrackBanner = findViewById<TextView>(R.id.no_preferences_description)
            fastTrackBanner.text = context.getString(R.string.fast_track_banner, fastTrackLabel)
            findViewById<View>(R.id.link_to_movie_world).setOnClickListener {
                fastTrackViewModel.movieWorldClicked()
            }
            findViewById<View>(R.id.link_to_sea_world).setOnClickListener {
                fastTrackViewModel.seaWorldClicked()
            }

            findViewById<View>(R.id.link_to_wet_n_wild).setOnClickListener {
                fastTrackViewModel.wetNwilClicked()
            }
        }
    }

    private fun initTicketErrorView() {
        networkErrorView = passesListView.findViewById(R.id.fast_track_error_view)
        networkErrorView.findViewById<TextView>(R.id.fast_track_error_text).text = context.getString(R.string.error_loading_passes, fastTrackLabel)
    }

    /**
     * Hiding passesListView also hides the error, empty state and shop views nested in it.
     */
    private fun showLoading() {
        brandBannerView.visibility = View.GONE
        passesListView.visibility = View.GONE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
    }

    private fun showBrandBanner() {
        passesListView.visibility = View.GONE
        networkErrorView.visibility = View.GONE
        brandBannerView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
    }

    /**
     * Keeps the list container visible but hides the RecyclerView; emptyStateView and
     * buyFastTrackView keep whatever visibility they had before.
     */
    private fun showNetworkErrorInfo() {
        passesListView.visibility = View.VISIBLE
        fastTrackRecyclerView.visibility = View.GONE
        brandBannerView.visibility = View.GONE
        networkErrorView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        buyFastTrackViewDivider.visibility = View.VISIBLE
    }

    private fun showFastTrackListView() {
        passesListView.visibility = View.VISIBLE
        networkErrorView.visibility = View.GONE
        fastTrackRecyclerView.visibility = View.VISIBLE
        emptyStateView.visibility = View.GONE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        buyFastTrackView.visibility = View.VISIBLE
        buyFastTrackViewDivider.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        // A missing module config counts as false, which hides both the empty-state message and
        // the divider; the shop link is shown either way.
        val result = QSmartModule.moduleConfig?.isFastTrackTicketValidation ?: false
        emptyStateView.visibility = if (result) View.VISIBLE else View.GONE
        passesListView.visibility = View.VISIBLE
        networkErrorView.visibility = View.GONE
        fastTrackRecyclerView.visibility = View.GONE
        findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
        buyFastTrackViewDivider.visibility = if (result) View.VISIBLE else View.GONE
        buyFastTrackView.visibility = View.VISIBLE
    }

}
