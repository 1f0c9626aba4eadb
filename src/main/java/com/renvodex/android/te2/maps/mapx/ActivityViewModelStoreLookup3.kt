/*
 * Looks up the host activity's ViewModelStore when invoked, sharing view models at activity scope;
 * requireActivity throws if detached.
 */
package com.renvodex.android.te2.maps.mapx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreLookup3(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
