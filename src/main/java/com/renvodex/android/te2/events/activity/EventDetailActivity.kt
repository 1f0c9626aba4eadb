/*
 * Shows one event's details for the id its intent carries and carries out the navigation requests
 * that the activity-scoped Events2ViewModel posts. onCreate reads the id, adds
 * EventsDetailsFragment only on a fresh start, and then registers the observers. Walking requests
 * first pass through PoiPickerRequest, whose callback this activity runs at once. A direct walk
 * goes to the host's walking screen through Events2Module.dataRetriever. A list of locations goes
 * to ChooseLocationActivity instead, and the picked id comes back through onActivityResult to the
 * same walking launch.
 */
package com.renvodex.android.te2.events.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.events.Events2Module
import com.renvodex.android.te2.events.R
import com.renvodex.android.te2.events.events2.ChooseLocationActivity
import com.renvodex.android.te2.events.events2.Events2ViewModel
import com.renvodex.android.te2.events.fragment.EventsDetailsFragment
import com.renvodex.te2.core.livedata.EventObserver
import java.util.Date

/**
 * An event's details on their own (from a notification or a link), with the location, directions
 * and call to action handed to the host app through Events2Module's bridge.
 */
class EventDetailActivity : AppCompatActivity() {

    /**
     * This model is scoped to the activity, so anything that asks ViewModelProviders for it with
     * this activity gets this same instance, and whatever it posts reaches the observers set
     * below.
     */
    private lateinit var events2ViewModel: Events2ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        // A missing id fails at once instead of showing an empty page; createIntent always
        // supplies it.
        val eventId = intent.getStringExtra(EXTRA_EVENT_ID) ?: throw IllegalArgumentException("eventId must not be null")
        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy; the current time is handed to it on first creation
        // only.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.event_detail_container, EventsDetailsFragment.newInstance(eventId, Date()))
                    .commit()
        }
        // Observers are registered again on every onCreate, because the old activity's observers
        // end with it while the view model lives on.
        events2ViewModel = ViewModelProviders.of(this).get(Events2ViewModel::class.java).apply {
            // Every walking request passes through here first; doAfterValidation runs its
            // callback, which posts to either the walking-path or the picker LiveData observed
            // below.
            showPoiWalkingPoiPickerLiveData.observe(this@EventDetailActivity, EventObserver { it.doAfterValidation() })
            // Nothing is launched if the POI has no id or if no data retriever is set on
            // Events2Module.
            showPoiWalkingPathLiveData.observe(this@EventDetailActivity, EventObserver { poi ->
                poi.id?.let { Events2Module.dataRetriever?.launchWalkingManActivity(this@EventDetailActivity, it) }
            })
            // The chooser is started for a result; its pick is handled in onActivityResult.
            showPoiPickerLiveData.observe(this@EventDetailActivity, EventObserver { pois ->
                ChooseLocationActivity.startForResult(this@EventDetailActivity, pois)
            })
            showPoiDetail.observe(this@EventDetailActivity, EventObserver { poi ->
                Events2Module.dataRetriever?.launchPoiDetails(this@EventDetailActivity, poi)
            })
            // An event with no call to action, or one without a link, does nothing.
            onCTAClicked.observe(this@EventDetailActivity, EventObserver { event ->
                event.callToAction?.link?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Walking is launched only when the chooser's result yields a non-null POI id.
        ChooseLocationActivity.onActivityResultGetSelectedPoiId(requestCode, resultCode, data)?.let {
            Events2Module.dataRetriever?.launchWalkingManActivity(this, it)
        }
    }

    companion object {
        private const val EXTRA_EVENT_ID = "eventId"

        /**
         * Builds the intent that onCreate expects, with the id stored under the private key that
         * onCreate reads back.
         */
        @JvmStatic
        fun createIntent(context: Context, eventId: String): Intent =
                Intent(context, EventDetailActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId)
    }
}
