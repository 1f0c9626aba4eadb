/*
 * Supplies the host activity's default ViewModel factory on each call, so activity-scoped view
 * models can be built; throws when the fragment has no activity.
 */
package com.renvodex.android.te2.maps.mapx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryLookup2(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
