/*
 * Builds the add-on list for the screen from the queueing add-ons. Each add-on is priced through
 * fetchAddOnPrice and classified against the guest's current add-on map. The whole list is then
 * posted once as an Event, and a null add-on list posts an empty list.
 */
package io.te2.qsmart.viewModel

import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingGuestEventInfo
import com.renvodex.te2.core.livedata.Event

import io.te2.qsmart.model.AddOn
import io.te2.qsmart.model.AddOnType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class GetAddonsListJob(
        private val guestEventInfo: QueueingGuestEventInfo?,
        private val queueingAddOns: List<QueueingAddOn>?,
        private val viewModel: VirtualQueueManagementViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val addOns = mutableListOf<AddOn>()
        val currentStoryboardAddOns = guestEventInfo?.addOnMap
        val currentStoryboardAddOnsList = currentStoryboardAddOns?.keys?.toList() ?: listOf()
        queueingAddOns?.forEach {
            // Each fetch is started with async but awaited a few lines later, before the next
            // add-on's fetch begins, so fetches run one at a time; an exception from await leaves
            // invoke without posting anything.
            val returnPriceDeferred =
                    scope.async {
                        fetchAddOnPrice(
                                it,
                                currentStoryboardAddOnsList
                        )
                    }
            // No guest info gives BUY_NOW, an id with no entry in the add-on map gives RIDE_NOW,
            // and an id already mapped gives UPGRADE.
            val addonType = when {
                guestEventInfo == null -> AddOnType.BUY_NOW
                currentStoryboardAddOns?.get(it.id) == null -> AddOnType.RIDE_NOW
                else -> AddOnType.UPGRADE
            }
            val addOnPriceInfo = returnPriceDeferred.await()
            // A missing price falls back to 0.0.
            val addOnPrice = addOnPriceInfo?.price ?: 0.0
            // Zero stock replaces the computed type with SOLD_OUT and sets min, max and increment
            // to 0; otherwise quantity runs from 1 to Integer.MAX_VALUE in steps of 1.
            if (it.stock == 0) {
                addOns.add(
                        AddOn(
                                it.id,
                                it.name,
                                it.addonDescripion,
                                addOnPrice,
                                0,
                                0,
                                0,
                                AddOnType.SOLD_OUT,
                                it.isCoreAddon
                        )
                )
            } else {
                addOns.add(
                        AddOn(
                                it.id, // (id, name, desc, price, min, max, inc, addOnType)
                                it.name,
                                it.addonDescripion,
                                addOnPrice,
                                1,
                                Integer.MAX_VALUE,
                                1,
                                addonType,
                                it.isCoreAddon
                        )
                )
            }
        }
        viewModel.vqAddonsListMutableLiveData.postValue(Event(addOns))
    }
}
