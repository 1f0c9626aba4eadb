/*
 * Shows a map screen that guides the user on foot to one destination point of interest named in
 * the launching intent. onCreate gets the maps and poi view models, observes walking-path events
 * and analytics screen events, and places the map fragment. onResume loads the destination,
 * selects it on the map, opens the walking directions popup and requests the walking path. The
 * result comes back through walkingPathObserver and is either drawn or replaced by a shuttle
 * dialog. The map fragment receives location updates only between onResume and onPause, and
 * closing the popup finishes the activity.
 */
package com.renvodex.android.te2.maps.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.fragment.Te2MapFragment
import com.renvodex.android.te2.maps.util.WaitTimeUtils
import com.renvodex.android.te2.maps.view.WalkingDirectionsPopupWindow
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Position
import io.te2.poi.LocationUpdateListener
import io.te2.poi.MapsModuleListener
import io.te2.poi.PoiModuleViewModel

public class WalkingDirectionsActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_DESTINATION_POI_ID = "extra-destination_poi_id"
        private const val EXTRA_DESTINATION_POI = "extra-destination_poi"

        /**
         * The poi argument is optional; when it is null the extra holds null, getPoiFromIntent
         * returns null, and onResume falls back to the poi loaded by id.
         */
        public fun createIntent(context: Context, poiId: String, poi: Poi? = null): Intent {
            val intent = Intent(context, WalkingDirectionsActivity::class.java)
            intent.putExtra(EXTRA_DESTINATION_POI_ID, poiId)
            intent.putExtra(EXTRA_DESTINATION_POI, poi)
            return intent
        }

        public fun getPoiIdFromIntent(intent: Intent) : String? {
            return intent.getStringExtra(EXTRA_DESTINATION_POI_ID)
        }

        public fun getPoiFromIntent(intent: Intent) : Poi? {
            return intent.getParcelableExtra<Poi>(EXTRA_DESTINATION_POI)
        }
    }

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this.application)

    /**
     * A null path means no walking route exists, so a shuttle-required dialog is shown instead;
     * its OK button only dismisses it. The isFinishing check keeps a closing activity from drawing
     * or showing a dialog, and te2MapFragment!! relies on onCreate having set the fragment first.
     */
    private val walkingPathObserver = EventObserver<List<Position>?> {
        if (!isFinishing) {
            if (it != null) {
                te2MapFragment!!.showWalkingPathForPoi(it)
            } else {
                val builder = AlertDialog.Builder(this, R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert)
                builder.setTitle(R.string.shuttle_required_title)
                    .setMessage(R.string.shuttle_required_message)
                    .setPositiveButton(R.string.shuttle_required_ok) { dialog, which -> }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    private lateinit var poiModuleViewModel: PoiModuleViewModel
    private lateinit var mMapsModuleViewModel: MapsModuleViewModel
    private var te2MapFragment: Te2MapFragment? = null
    internal var mapsDataProvider: MapsDataProvider? = null
    private var destinationPoiId: String? = null
    private var poiLiveData: LiveData<*>? = null
    var moduleListener: MapsModuleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walking_directions)
        val providers = ViewModelProviders.of(this)
        val mapsModuleViewModel = providers.get(MapsModuleViewModel::class.java)
        mapsDataProvider = mapsModuleViewModel.mapsDataProvider
        // Observing with this activity as owner ties the observation to its lifecycle, so it needs
        // no manual removal.
        mapsModuleViewModel.poiWalkingPathLiveData.observe(this, walkingPathObserver)
        mMapsModuleViewModel = mapsModuleViewModel

        poiModuleViewModel = providers.get(PoiModuleViewModel::class.java)
        //PoiModuleViewModel will be updated when a firebase analytics entry is expected for this screen
        poiModuleViewModel.screenFirebaseAnalyticsEventLiveData.observe(this, EventObserver {
            firebaseAnalytics.setCurrentScreen(this, it, null)
        })

        val fragment = Te2MapFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.map_fragment_container, fragment).commit()
        te2MapFragment = fragment

        // Without an id, onResume skips the lookup entirely, so no poi is selected, no popup opens
        // and no path is requested.
        destinationPoiId = getPoiIdFromIntent(intent)
    }

    public override fun onResume() {
        super.onResume()
        // This list is captured by the observer below, so every non-null emission of the poi
        // LiveData appends to the same list before it is passed to setSelectedPois.
        val selectedPois = ArrayList<Poi>()
        if (destinationPoiId != null) {
            //Get Poi object
            mMapsModuleViewModel.getPoiLiveData(destinationPoiId!!).also { poiLiveData = it }.observe(this, Observer<Poi?> {
                poi -> poi?.let {
                    //Selected POIs
                    selectedPois.add(poi)
                    val updatedPois = WaitTimeUtils.updateRideWaitTimes(selectedPois, mMapsModuleViewModel.shouldShowWaitTimes())
                    mMapsModuleViewModel.setSelectedPois(updatedPois)

                    //select POI
                    te2MapFragment!!.selectPoi(poi)

                    //Walking distance and time PopUpView
                    val poiInIntent = getPoiFromIntent(intent)
                    // The poi carried in the intent takes precedence over the one loaded by id;
                    // either way the popup receives the Pair from getPoiWithActiveReservation.
                    showWalkingDirectionsPopupWindow(poiInIntent?.let { pIntent ->
                        mMapsModuleViewModel.getPoiWithActiveReservation(pIntent)
                    } ?: run {
                        mMapsModuleViewModel.getPoiWithActiveReservation(poi)
                    })

                    //Walking route
                    mMapsModuleViewModel.showWalkingPath(poi)
                }
            })
        }

        if (te2MapFragment != null && mapsDataProvider != null) {
            // The cast requires Te2MapFragment to implement LocationUpdateListener, otherwise it
            // throws ClassCastException.
            mapsDataProvider!!.registerLocationUpdateListener(te2MapFragment as LocationUpdateListener)
        }
        // If no MapsModule instance exists, the safe call skips marking the map visible.
        MapsModule.getInstance()?.setMapIsVisible(true)
    }

    private fun showWalkingDirectionsPopupWindow(reservationData: Pair<Poi, Boolean> ) {
        if (!isFinishing) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val contentView = inflater.inflate(R.layout.view_walking_directions, null)

            val rootView = this.findViewById<View>(android.R.id.content)
            // Posting to the root view defers creating the popup until the view has been attached,
            // since showAtLocation needs the window to exist.
            rootView.post {
                val listener = object : WalkingDirectionsPopupWindow.WalkingDirectionsPopupWindowListener {
                    override fun onPopupWindowClosed() {
                        // Closing the popup ends the whole screen.
                        this@WalkingDirectionsActivity.finish()
                    }
                }
                WalkingDirectionsPopupWindow(this@WalkingDirectionsActivity, contentView, reservationData,
                    listener, mapsDataProvider!!, poiModuleViewModel, mMapsModuleViewModel.isParkSystemOpen())
                    .showAtLocation(this@WalkingDirectionsActivity.findViewById<View>(android.R.id.content),
                        Gravity.TOP, 0, 0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This mirrors the registration in onResume, so location updates stop while the activity
        // is paused.
        if (te2MapFragment != null && mapsDataProvider != null) {
            mapsDataProvider!!.unregisterLocationUpdateListener(te2MapFragment as LocationUpdateListener)
        }
        // This removes only observers owned by this activity, so a later onResume can observe
        // again without stacking callbacks.
        poiLiveData?.removeObservers(this)

        moduleListener?.mapPageLeft()
    }

}
