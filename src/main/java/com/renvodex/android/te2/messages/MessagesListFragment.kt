/*
 * Shows the user's messages in a list, first dropping and recording expired ones, and controls a
 * Bluetooth/permission prompt row in the adapter. Messages are fetched from the module's data
 * provider when the view is created and again on each push event. Each fetch filters out expired
 * items, updates the progress, title and empty-state views on the UI thread, then hands the list
 * to the adapter. The activity-scoped view model drives the prompt: its events open the system
 * Bluetooth request or hide the row, and its prompt flag is re-read on activity creation and on
 * every resume.
 */
package com.renvodex.android.te2.messages

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.messages.list.MessagesListAdapter
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.Message
import java.util.ArrayList
import java.util.Calendar

class MessagesListFragment : Fragment(R.layout.fragment_messages_list) {

    /**
     * Resolved from the attached context on first access, and throws if the host lacks the
     * interface, so the failure appears when the adapter is first built rather than at attach
     * time.
     */
    internal val mMessagesListFragmentListener: MessagesListFragmentListener by lazy {
        context as? MessagesListFragmentListener
                ?: throw IllegalStateException("$context must implement MessagesListFragmentListener")
    }

    private var messagesModule = MessagesModule.instance

    private val messagesViewModel by activityViewModels<MessagesViewModel>()

    /**
     * Built lazily with an empty list so it exists before the first fetch; an attached context is
     * needed the first time it is touched. The trailing lambda forwards the prompt row's allow
     * click to the view model.
     */
    private val adapter by lazy {
        MessagesListAdapter(
            context ?: throw IllegalStateException(),
            emptyList(),
            mMessagesListFragmentListener
        ) {
            messagesViewModel.onAllowPermissionsClicked()
        }
    }

    /**
     * Every push event triggers a full refetch instead of merging the pushed message into the
     * current list.
     */
    private var pushMessageObserver = EventObserver<Unit> {
        getMessagesAndUpdateRV()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.messages_list_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MessagesListFragment.adapter
        }

        messagesModule.apply {
            // Tied to viewLifecycleOwner, so the observer goes away with the view and is re-added
            // when the view is recreated, without stacking duplicates.
            messagesDataProvider.pushMessagesLiveData.observe(
                viewLifecycleOwner,
                pushMessageObserver
            )
            messagesModuleAnalyticsListener?.onMessageListPageViewed()
        }

        getMessagesAndUpdateRV()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        messagesViewModel.apply {
            showBluetoothPromptLiveData.observe(
                viewLifecycleOwner,
                EventObserver { shouldShowBluetoothDialog ->
                    if (shouldShowBluetoothDialog) {
                        showEnableBlueToothDialog()
                    }
                })

            showBackgroundLocationPermissionPromptLiveData.observe(
                viewLifecycleOwner,
                EventObserver { showBackgroundLocationPermissionPrompt ->
                    if (showBackgroundLocationPermissionPrompt) {
                        // Only a true event hides the Bluetooth prompt row; false leaves it
                        // unchanged.
                        adapter.setShowEnableBluetooth(false)
                    }
                })
        }

        // Initial prompt state; onResume repeats this so the row is refreshed after returning from
        // the Bluetooth request.
        val shouldShowPermissionPromptInMessagesList = messagesViewModel.shouldShowPermissionPromptInMessagesList()
        adapter.setShowEnableBluetooth(shouldShowPermissionPromptInMessagesList)
    }

    private fun getMessagesAndUpdateRV() {
        messagesModule.dataProvider.getMessages().addOnSuccessListener {
            // A null result is ignored, which leaves the previous list and the progress view as
            // they were.
            it?.let {
                updateMessageList(it.toMutableList())
            }
        }
    }

    private fun updateMessageList(messages: MutableList<Message>) {
        // The success callback can arrive after the fragment detaches; returning here keeps
        // requireActivity from throwing.
        activity ?: return
        // setupListView removes expired items from this same list, so the adapter receives only
        // the remaining ones.
        setupListView(requireActivity(), messages)
        adapter.updateMessageList(messages)
    }

    private fun setupListView(activity: FragmentActivity, messages: MutableList<Message>) {
        removeExpiredMessages(activity, messages)
        activity.runOnUiThread {
            view?.findViewById<View>(R.id.progress_container)?.visibility = View.GONE

            // Out of venue, the empty-state text is replaced, though it is only visible when the
            // list is empty.
            if(!messagesModule.messagesDataProvider.isInVenue){
                view?.findViewById<TextView>(R.id.messages_empty_list_text_view)?.text =
                    getString(R.string.out_of_venue_no_messages)
            }

            if (messages.isEmpty()) {
                view?.findViewById<TextView>(R.id.messages_list_section_title)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.messages_empty_list_text_view)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.messages_list_section_title)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.messages_empty_list_text_view)?.visibility = View.GONE
            }
        }
    }

    /**
     * Example: a message expiring at 10:00 and checked at 10:05 is removed and marked in shared
     * preferences. One expiring exactly now is kept, because before is strict. Removal happens
     * after the loop because removing during the for-each would throw
     * ConcurrentModificationException.
     */
    private fun removeExpiredMessages(activity: FragmentActivity, messages: MutableList<Message>) {
        val today = Calendar.getInstance()
        val expiredMessages = ArrayList<Message>()
        for (message in messages) {
            val expiresTimeCal = Calendar.getInstance()
            expiresTimeCal.time = message.expiresTime
            if (expiresTimeCal.before(today)) {
                expiredMessages.add(message)
                SharedPrefsUtils.markMessageAsExpired(activity, message)
            }
        }
        messages.removeAll(expiredMessages)
    }

    private fun showEnableBlueToothDialog() {
        try {
            Intent().apply {
                action = BluetoothAdapter.ACTION_REQUEST_ENABLE
            }.also {
                // If no activity handles the request, startActivity throws, and the fallback
                // dialog below is shown instead.
                startActivity(it)
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Couldn't open native Bluetooth Dialog")

            // In the fallback dialog, Allow asks the view model to enable Bluetooth, and Deny only
            // dismisses the dialog.
            AlertDialog.Builder(requireContext(), R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setMessage(R.string.dialog_bluetooth_message)
                .setPositiveButton(R.string.allow) { _, _ ->
                    messagesViewModel.enableBluetooth()
                }
                .setNegativeButton(R.string.deny) { dialog, _ ->
                    dialog.dismiss()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        val shouldShowPermissionPromptInMessagesList = messagesViewModel.shouldShowPermissionPromptInMessagesList()
        adapter.setShowEnableBluetooth(shouldShowPermissionPromptInMessagesList)
    }

    interface MessagesListFragmentListener {
        fun onMessageListItemSelected(message: Message)
    }

    companion object {
        const val TAG = "MessagesListFragment"
    }
}
