/*
 * Adapter positions are offset by promptCount, 0 or 1: the prompt, when shown, is position 0, and
 * message i sits at i + promptCount. Replacing the list or switching the prompt rebinds every row.
 * The expiry text is computed against the clock at bind time, so it changes only when a row is
 * rebound.
 */
package com.renvodex.android.te2.messages.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.android.te2.messages.R
import com.renvodex.android.te2.messages.util.DateTimeUtil
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.util.ImageUtils

/**
 * The messages list: a prompt to allow location and Bluetooth when asked for, then one row per
 * message; a tap on a row hands its message to the listener.
 */
class MessagesListAdapter(
        private val context: Context,
        private var messages: List<Message>,
        private val listener: MessagesListFragment.MessagesListFragmentListener,
        private val onAllowPermissionsClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Made once from the constructor's context and used for every row.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Starts false, so no prompt row appears until setShowEnableBluetooth(true).
     */
    private var showEnableBluetooth = false

    fun updateMessageList(messages: List<Message>) {
        this.messages = messages
        // Rebinds every row; RecyclerView gets no per-item changes to animate.
        notifyDataSetChanged()
    }

    fun setShowEnableBluetooth(show: Boolean) {
        // Skips the full refresh when the flag is unchanged.
        if (showEnableBluetooth != show) {
            showEnableBluetooth = show
            notifyDataSetChanged()
        }
    }

    /**
     * Rows before the first message. E.g. prompt shown and 3 messages: getItemCount is 4, position
     * 0 is the prompt and positions 1 to 3 are messages 0 to 2.
     */
    private val promptCount get() = if (showEnableBluetooth) 1 else 0

    override fun getItemCount() = promptCount + messages.size

    override fun getItemViewType(position: Int) = if (position < promptCount) TYPE_PROMPT else TYPE_MESSAGE

    /**
     * attachToRoot is false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_PROMPT) PromptViewHolder(inflater.inflate(R.layout.list_item_messages_permission, parent, false))
            else MessageViewHolder(inflater.inflate(R.layout.list_item_message, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by the holder's class, which onCreateViewHolder picked from the same
        // view type.
        when (holder) {
            is PromptViewHolder -> holder.allowButton.setOnClickListener { onAllowPermissionsClicked() }
            is MessageViewHolder -> {
                // With the prompt shown, position 1 reads messages[0].
                val message = messages[position - promptCount]
                holder.title.text = message.title
                holder.description.text = message.description
                // One timestamp for both the check and the time left, so the two agree.
                val now = System.currentTimeMillis()
                // Shown only in the last day before expiry; otherwise GONE, which also hides the
                // line on a recycled row that showed it.
                if (DateTimeUtil.isMessageExpiring(message.expiresTime, now)) {
                    holder.expiry.text = context.getString(R.string.expires_in_detail_view) + " " +
                            DateTimeUtil.getExpirationTimeLeft(context, message.expiresTime, now)
                    holder.expiry.visibility = View.VISIBLE
                } else {
                    holder.expiry.visibility = View.GONE
                }
                // A null thumbnail URL is passed as an empty string, with ic_featured_message.
                ImageUtils.loadImage(context, message.thumbnailImageUrl ?: "", holder.image, R.drawable.ic_featured_message)
                // The listener captures this bind's message, so a recycled row reports what it
                // shows now.
                holder.itemView.setOnClickListener { listener.onMessageListItemSelected(message) }
            }
        }
    }

    /**
     * Views are looked up once per holder, not on each bind.
     */
    class PromptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val allowButton: Button = itemView.findViewById(R.id.messages_permission_allow_button)
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.message_item_image)
        val title: TextView = itemView.findViewById(R.id.message_item_title)
        val description: TextView = itemView.findViewById(R.id.message_item_description)
        val expiry: TextView = itemView.findViewById(R.id.message_item_expiry)
    }

    companion object {
        private const val TYPE_PROMPT = 0
        private const val TYPE_MESSAGE = 1
    }
}
