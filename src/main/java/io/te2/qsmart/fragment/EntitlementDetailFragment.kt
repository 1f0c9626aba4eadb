/*
 * Shows the view model's fastTrackViewList one entitlement per page in a looping pager, starting
 * at the position passed to newInstance. onCreate reads that position, onCreateView inflates the
 * binding, and onActivityCreated gets the activity-scoped view model, builds the adapter, loads
 * the list and picks the first page. The adapter's button callbacks turn clicks into view model
 * calls: activating sessions, reserving, cancelling, transferring and paging.
 */
package io.te2.qsmart.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.example.qsmart.R
import com.example.qsmart.databinding.FragmentEntitlementDetailBinding
import com.renvodex.te2.core.model.ActivateSessionModalDTO

import io.te2.qsmart.EntitlementDetailAdapter
import io.te2.qsmart.model.EntitlementType
import io.te2.qsmart.viewModel.VirtualQueueManagementViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [EntitlementDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class EntitlementDetailFragment : Fragment() {
    /**
     * Index into fastTrackViewList of the entitlement shown first; it stays 0 when no arguments
     * were set.
     */
    private var selectedEntitlementPosition: Int = 0

    /**
     * Assigned in onCreateView; the paging callbacks read it, so they need the view to exist.
     */
    private lateinit var binding: FragmentEntitlementDetailBinding
    private lateinit var entitlementDetailAdapter: EntitlementDetailAdapter
    /**
     * Scoped to the activity, so it is shared with other fragments of that activity and owns the
     * list shown here.
     */
    private lateinit var virtualQueueManagementViewModel: VirtualQueueManagementViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent.
            selectedEntitlementPosition = it.getInt(ARG_PARAM_POSITION)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        binding = FragmentEntitlementDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        virtualQueueManagementViewModel =
            ViewModelProvider(requireActivity()).get(VirtualQueueManagementViewModel::class.java)

        // The activate click sends one ActivateSessionModalDTO for each non-null vqGroupId among
        // ACTIVE entitlements, with the clicked id moved first in its own group. For example,
        // active A and B in group g1, C in g2, and B clicked gives [(g1 type, [B, A]), (g2 type,
        // [C])].
        entitlementDetailAdapter = EntitlementDetailAdapter(
            clickListener = { fastTrackView ->
                val activeEntitlements = virtualQueueManagementViewModel.fastTrackViewList
                    .filter { fastTrackView -> fastTrackView.status == EntitlementType.ACTIVE }
                    .groupBy { fastTrackView -> fastTrackView.vqGroupId }
                val activeSessions = mutableListOf<ActivateSessionModalDTO>()

                activeEntitlements.forEach { entry ->
                    if (entry.key != null && entry.value.isNotEmpty()) {
                        // The group's session type comes from its first entitlement; the group is
                        // skipped when that type is null.
                        val firstEntitlement = entry.value.first()

                        // Check if vqEntitlementType is not null
                        val entitlementType = firstEntitlement.vqEntitlementType ?: return@forEach

                        // A mutable copy, so the clicked id can be moved to the front.
                        val entitlementIds = entry.value.map { it.entitlementId }.toMutableList()

                        //check if the entitlement is currently selected. If it is place it first in list
                        val indexOfSelectedEntitlement =
                            entitlementIds.indexOf(fastTrackView.entitlementId)

                        // Index 0 is already first, and -1 means the clicked entitlement is in
                        // another group, so both leave the order unchanged.
                        if (indexOfSelectedEntitlement > 0) {
                            entitlementIds.removeAt(indexOfSelectedEntitlement)
                            entitlementIds.add(0, fastTrackView.entitlementId)
                        }

                        activeSessions += ActivateSessionModalDTO(
                            entitlementType,
                            entitlementIds
                        )
                    }
                }

                virtualQueueManagementViewModel.activateSessionClicked(activeSessions)
            },
            secondaryClickListener = { fastTrackView ->
                virtualQueueManagementViewModel.reserveVirtualQueueClicked()
            },
            leaveFastTrackClicked = { fastTrackView ->
                val title = getString(R.string.entitlement_delete_confirmation_modal_title)
                val message = getString(R.string.entitlement_delete_confirmation_modal_error)
                virtualQueueManagementViewModel.onCancelEntitlementsClicked(
                    title,
                    message,
                    listOf(fastTrackView.entitlementId)
                )
            },
            transferEntitlementClicked = { fastTrackView ->
                virtualQueueManagementViewModel.openTransferSessionDialog(fastTrackView)
            },
            onNextPageClicked = {
                binding.entitlementViewPager.currentItem = binding.entitlementViewPager.currentItem + 1
            },
            onPreviousPageClicked = {
                binding.entitlementViewPager.currentItem = binding.entitlementViewPager.currentItem - 1
            }
        )

        // The adapter is set before the data and the start item, so the position below refers to
        // this adapter's pages.
        binding.entitlementViewPager.setAdapter(entitlementDetailAdapter)
        // The start item is offset from size*10000/2; for example three entitlements and position
        // 1 give item 15001.
        entitlementDetailAdapter.setData(virtualQueueManagementViewModel.fastTrackViewList)
        // Start in the middle of the looping range so the pager can scroll both ways
        binding.entitlementViewPager.setCurrentItem(
            virtualQueueManagementViewModel.fastTrackViewList.size * 10000 / 2 + selectedEntitlementPosition,
            false
        )

        //If there is only 1 entitlement we don't want any scroll
        if (virtualQueueManagementViewModel.fastTrackViewList.size == 1) {
            // Only swiping is turned off; the next and previous callbacks still set currentItem
            // directly.
            binding.entitlementViewPager.isUserInputEnabled = false
        }
    }

    companion object {
        /**
         * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
         */
        private const val ARG_PARAM_POSITION = "POSITION"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 selected position in viewpager
         * @return A new instance of fragment EntitlementDetailFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int = 0) =
            EntitlementDetailFragment().apply {
                // The position goes through the arguments Bundle, so the fragment can read it
                // again in onCreate when it is recreated.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM_POSITION, param1)
                }
            }
    }
}
