/*
 * Rebuilds the add-on list by converting the queueing add-ons with toAddOns against the guest
 * event info, then posts it as an Event to the view model's add-on LiveData; a null add-on list
 * posts an empty list.
 */
package io.te2.qsmart.viewModel

import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.renvodex.te2.core.livedata.Event

import io.te2.qsmart.model.toAddOns

internal class RefreshAddonsListJob(
        private val queueingAddOns: List<QueueingAddOn>?,
        private val guestEventInfo: QueueingGuestEventInfo?,
        private val viewModel: VirtualQueueManagementViewModel
) {
    suspend operator fun invoke() {
        val addOns = queueingAddOns?.run {
            toAddOns(
                    this,
                    guestEventInfo
            )
        } ?: emptyList()
        viewModel.vqAddonsListMutableLiveData.postValue(Event(addOns))
    }
}
