/*
 * Hosts PoiDetailFragment for one POI. Callers build the intent with one of the createIntent
 * overloads, and onCreate picks the fragment factory that matches what the intent carries.
 */
package com.renvodex.android.te2.maps.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment
import com.renvodex.te2.core.model.Poi

/**
 * A POI's details on their own screen (opened from outside the map: a link, an event, a
 * notification), in the maps module's PoiDetailFragment.
 */
class PoiDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_detail)
        // On recreation the fragment manager restores the fragment itself, so adding one again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            // Either the POI itself (with its walking time) or only its id is in the intent.
            val poi = intent.getParcelableExtra<Poi>(EXTRA_POI)
            val fragment = if (poi != null) {
                // A missing walking time arrives as null.
                PoiDetailFragment.newInstance(poi, intent.getStringExtra(EXTRA_WALKING_TIME))
            } else {
                // An intent with neither extra fails here, before any fragment is added.
                val poiId = intent.getStringExtra(EXTRA_POI_ID) ?: throw IllegalArgumentException("poiId must not be null")
                // With only the id, the module's listener is passed in place of a walking time.
                PoiDetailFragment.newInstance(poiId, MapsModule.instance.moduleListener)
            }
            // replace, not add, so whatever the container already holds is swapped out.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.poi_detail_container, fragment)
                    .commit()
        }
    }

    companion object {
        private const val EXTRA_POI = "poi"
        private const val EXTRA_POI_ID = "poiId"
        private const val EXTRA_WALKING_TIME = "walkingTime"

        @JvmStatic
        fun createIntent(context: Context, poi: Poi, walkingTime: String): Intent =
                Intent(context, PoiDetailActivity::class.java)
                        .putExtra(EXTRA_POI, poi)
                        .putExtra(EXTRA_WALKING_TIME, walkingTime)

        @JvmStatic
        fun createIntent(context: Context, poiId: String): Intent =
                Intent(context, PoiDetailActivity::class.java).putExtra(EXTRA_POI_ID, poiId)
    }
}
