/*
 * Returns the host activity's default ViewModel factory when invoked, for creating activity-scoped
 * view models; requireActivity throws if the fragment is detached.
 */
package com.renvodex.android.te2.maps.mapx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryLookup(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
