/*
 * Fills a view model's POI, event info, add-on list and reservation state, taking a different path
 * for each subtype of the dialog config it was built with. The StandardConfig, FromHomeConfig,
 * ReplaceConfig and UpSellConfig branches fetch a reservation wrapper through the view model and
 * pass it to applyAddons. applyAddons writes the queueing POI and event info into the view model
 * before the add-on list is filtered and refreshed. The VQNotificationConfig and BuyConfig
 * branches read event info from QSmartModule instead. An Exception thrown in any branch posts
 * ErrorState and is recorded with Crashlytics.
 */
package io.te2.qsmart.viewModel

import com.solleto.queueing.dto.QueueingAddOn
import com.solleto.queueing.dto.QueueingPoiInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.model.BuyConfig
import com.renvodex.te2.core.model.FromHomeConfig
import com.renvodex.te2.core.model.ReplaceConfig
import com.renvodex.te2.core.model.StandardConfig
import com.renvodex.te2.core.model.UpSellConfig
import com.renvodex.te2.core.model.VQManagementDialogConfig
import com.renvodex.te2.core.model.VQNotificationConfig
import io.te2.qsmart.QSmartModule
import io.te2.qsmart.model.ErrorState
import io.te2.qsmart.model.NotificationNoAddedTicketsErrorState
import io.te2.qsmart.model.WrapperReservationPoiInfoAddons

/**
 * Loads the reservation, POI and add-on state of [viewModel] for the given [VQManagementDialogConfig].
 */
internal class ReservationInfoLoader(
    private val dialogConfig: VQManagementDialogConfig,
    private val viewModel: VirtualQueueManagementViewModel
) {
    suspend fun load() {
        try {
            when (dialogConfig) {
                is StandardConfig -> {
                    // te2poi is set before the null check, so it is kept even when queueingPoiId
                    // is null and nothing else gets loaded.
                    viewModel.te2poi = dialogConfig.poi
                    dialogConfig.queueingPoiId?.let { poiId ->
                        val wrapper = viewModel.getReservationAndAddOns(poiId)
                        // applyAddons must run before the refresh and getReservationState calls,
                        // because they read viewModel.eventInfo and queueingPoi, and this call
                        // overwrites both.
                        val addonsList = applyAddons(wrapper)
                        viewModel.refreshAddonsList(addonsList?.filter { !it.isDisabled }, viewModel.eventInfo)
                        viewModel.getReservationState(
                            viewModel.eventInfo,
                            viewModel.queueingPoi,
                            poiId,
                            queueingAddOnInfo = wrapper.queueingAddOnInfo
                        )
                    }
                }
                is VQNotificationConfig -> {
                    // When getAllPois returns null, the empty QueueingPoiInfo makes the lookup
                    // below give a null queueingPoi instead of throwing.
                    val poiInfo = QSmartModule.getAllPois(QSmartModule.venueId)
                        ?: QueueingPoiInfo(emptyList(), emptyMap(), emptyMap())
                    viewModel.queueingPoi = poiInfo.te2PoiIdMap[dialogConfig.poiId]
                    viewModel.eventInfo = QSmartModule.getAllEventInfo(QSmartModule.venueId)
                    // addons stays null when there is no queueing session or no POI was found, and
                    // the safe-call filter below then passes null on.
                    val addons = viewModel.eventInfo.queueingSession?.let { session ->
                        viewModel.queueingPoi?.let { poi ->
                            QSmartModule.getUpsellAddons(session, poi)
                        }
                    }
                    // This branch and FromHomeConfig call getAddonsList, while the others call
                    // refreshAddonsList.
                    viewModel.getAddonsList(addons?.filter { !it.isDisabled }, viewModel.eventInfo)
                    // If no POI matched dialogConfig.poiId, an empty string is passed as the POI
                    // id.
                    viewModel.getReservationState(
                        viewModel.eventInfo,
                        viewModel.queueingPoi,
                        viewModel.queueingPoi?.id.orEmpty(),
                        dialogConfig.reservationId,
                        true
                    )
                }
                is FromHomeConfig -> {
                    val wrapper = viewModel.getReservationAndAddOns(dialogConfig.queueingPoiId)
                    val addonsList = applyAddons(wrapper)
                    viewModel.getAddonsList(addonsList?.filter { !it.isDisabled }, viewModel.eventInfo)
                    viewModel.getReservationState(
                        viewModel.eventInfo,
                        viewModel.queueingPoi,
                        viewModel.queueingPoi?.id ?: "",
                        dialogConfig.reservationId,
                        queueingAddOnInfo = wrapper.queueingAddOnInfo
                    )
                }
                is ReplaceConfig -> {
                    viewModel.te2poi = dialogConfig.poi
                    dialogConfig.queueingPoiId?.let { poiId ->
                        val wrapper = viewModel.getReservationAndAddOns(poiId)
                        val addonsList = applyAddons(wrapper)
                        viewModel.refreshAddonsList(addonsList?.filter { !it.isDisabled }, viewModel.eventInfo)
                        viewModel.getReservationState(
                            viewModel.eventInfo, viewModel.queueingPoi, poiId
                        )
                    }
                }
                is UpSellConfig -> {
                    viewModel.te2poi = dialogConfig.poi
                    dialogConfig.queueingPoiId?.let { poiId ->
                        val wrapper = viewModel.getReservationAndAddOns(poiId)
                        // The UpSellConfig branch only refreshes add-ons and stops loading, and it
                        // requests no reservation state.
                        val addonsList = applyAddons(wrapper)?.filter { !it.isDisabled }
                        viewModel.refreshAddonsList(addonsList, viewModel.eventInfo)
                        viewModel.stopLoading()
                    }
                }
                is BuyConfig -> {
                    // BuyConfig clears both POI fields, and its add-ons are passed on without the
                    // isDisabled filter used by the other branches.
                    viewModel.te2poi = null
                    viewModel.queueingPoi = null
                    val addons = viewModel.getAllAddonsForPurchase()
                    viewModel.eventInfo = QSmartModule.getAllEventInfo(QSmartModule.venueId)
                    // A null session fails the isActiveAndUsable check too, so the error state is
                    // posted whenever the entitlement map is empty and there is no usable session.
                    // The list is still refreshed afterwards.
                    if (viewModel.eventInfo.entitlementMap.isEmpty() &&
                        viewModel.eventInfo.queueingSession?.isActiveAndUsable != true
                    ) {
                        viewModel.vqManagementViewStateMutableLiveData
                            .postValue(NotificationNoAddedTicketsErrorState)
                    }
                    viewModel.refreshAddonsList(addons, viewModel.eventInfo)
                    viewModel.stopLoading()
                }
            }
        } catch (e: Exception) {
            viewModel.vqManagementViewStateMutableLiveData.postValue(ErrorState)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    // Stores the POI and event info of the wrapper and fetches the upsell add-ons for an active session.
    private suspend fun applyAddons(wrapper: WrapperReservationPoiInfoAddons): List<QueueingAddOn>? {
        // first() throws on an empty poiList, which reaches the catch in load and posts
        // ErrorState. A null poi info or null list gives a null queueingPoi and no add-ons.
        viewModel.queueingPoi = wrapper.queueingPoiInfo?.poiList?.first()
        viewModel.eventInfo = wrapper.guestEventInfo
        return viewModel.eventInfo.queueingSession?.let { session ->
            viewModel.queueingPoi?.let { poi ->
                QSmartModule.getUpsellAddons(session, poi)
            }
        }
    }
}
