/*
 * Shows the static multi-trail map layout with no behaviour of its own. The onViewCreated and
 * onActivityCreated overrides add nothing beyond the base lifecycle.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvodex.android.te2.maps.R

class MultiTrailMapFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_trail_map, container, false)
    }

    companion object {
        const val TAG = "MultiTrailMapFragment"

        /**
         * Passes no arguments, so nothing needs restoring when the system recreates it.
         */
        fun newInstance(): MultiTrailMapFragment {
            return MultiTrailMapFragment()
        }
    }
}
