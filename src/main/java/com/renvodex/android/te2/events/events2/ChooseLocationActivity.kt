/*
 * Takes POI ids from its intent, hands them to ChooseLocationViewModel and ChooseLocationFragment,
 * and waits for the view model to report a pick. The pick's id becomes the activity result and the
 * activity finishes. Callers launch it with startForResult and read the answer with
 * onActivityResultGetSelectedPoiId, and both match on REQUEST_CODE.
 */
package com.renvodex.android.te2.events.events2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.events2.ui.chooselocation.ChooseLocationFragment
import com.renvodex.android.te2.events.events2.ui.chooselocation.ChooseLocationViewModel
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Poi

/**
 * Lets the user pick one of an event's locations for directions; the picked POI's id is the
 * activity's result.
 */
class ChooseLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_location)
        // A missing extra gives an empty array instead of a crash.
        val poiIds = intent.getStringArrayExtra(EXTRA_POI_IDS) ?: emptyArray()
        val viewModel = ViewModelProviders.of(this).get(ChooseLocationViewModel::class.java)
        // The view model survives rotation, so its ids are set on the first creation only and kept
        // after that.
        if (viewModel.poiIds == null) {
            viewModel.poiIds = poiIds
        }
        // The activity is the lifecycle owner, so a pick made while the activity is stopped is
        // delivered when it starts again.
        viewModel.poiSelectedLiveData.observe(this, EventObserver { poi ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SELECTED_POI_ID, poi.id))
            finish()
        })
        // After recreation the fragment manager restores the fragment itself, and replacing it
        // here would swap in a new instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.choose_location_container, ChooseLocationFragment.newInstance(poiIds))
                    .commit()
        }
    }

    companion object {
        const val REQUEST_CODE = 248
        private const val EXTRA_POI_IDS = "poiIdArray"
        private const val EXTRA_SELECTED_POI_ID = "selectedPoiId"

        /**
         * pois are the event's POIs; entries that are no Poi or have no id are left out.
         */
        @JvmStatic
        fun startForResult(activity: Activity, pois: List<Any?>) {
            val poiIds = pois.mapNotNull { (it as? Poi)?.id }.toTypedArray()
            activity.startActivityForResult(Intent(activity, ChooseLocationActivity::class.java)
                    .putExtra(EXTRA_POI_IDS, poiIds), REQUEST_CODE)
        }

        /**
         * The picked POI's id, or null when this result is not this activity's or nothing was picked.
         */
        @JvmStatic
        fun onActivityResultGetSelectedPoiId(requestCode: Int, resultCode: Int, data: Intent?): String? =
                if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) data?.getStringExtra(EXTRA_SELECTED_POI_ID) else null
    }
}
