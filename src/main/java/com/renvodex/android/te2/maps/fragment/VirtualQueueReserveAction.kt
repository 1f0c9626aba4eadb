/*
 * Callback that, when invoked, asks the fragment's maps module view model to handle a virtual
 * queue reservation selection.
 */
package com.renvodex.android.te2.maps.fragment

import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.VQManagementDialogConfig

class VirtualQueueReserveAction(private val fragment: PoiDetailFragment): () -> Unit {
    override fun invoke() {

        fragment.mMapsModuleViewModel.onReserveVirtualQueueSelected(
            BuyConfig as VQManagementDialogConfig
        )
    }

}
