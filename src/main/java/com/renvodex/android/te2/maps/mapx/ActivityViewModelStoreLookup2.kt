/*
 * Gives the host activity's ViewModelStore on each call, scoping view models to the activity;
 * throws when no activity is attached.
 */
package com.renvodex.android.te2.maps.mapx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreLookup2(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
