/*
 * Lists the fast-track passes, with the active session, when there is one, as an extra first row.
 * The session and the pass list are set separately, and each change rebinds every row. While a
 * session is present every pass row is shifted down by one.
 */
package io.te2.qsmart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qsmart.R
import io.te2.qsmart.view.FastTrackView

/**
 * The passes of the fast-track card: the active queueing session first when there is one, then the
 * entitlements. Positions match VirtualQueueManagementViewModel.fastTrackViewList.
 */
class FastPassesAdapter(
    private val context: Context,
    private val onPassClicked: (FastTrackView, Int) -> Unit,
    private val onActiveSessionClicked: (FastTrackView) -> Unit
) : RecyclerView.Adapter<FastPassesAdapter.ViewHolder>() {

    private var passes = listOf<FastTrackView>()
    /**
     * Null when there is no session. Its presence shifts every pass down one row.
     */
    private var activeSession: FastTrackView? = null

    fun setData(passes: List<FastTrackView>) {
        this.passes = passes
        notifyDataSetChanged()
    }

    fun setActiveSessionData(activeSession: FastTrackView) {
        this.activeSession = activeSession
        notifyDataSetChanged()
    }

    fun clearActiveSession() {
        activeSession = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.vq_fast_pass_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val session = activeSession
        if (session != null && position == 0) {
            // The session row shows the guest count where a pass shows its description.
            holder.bind(session, context.getString(R.string.vq_fast_pass_guests, session.personsInQueue))
            holder.itemView.setOnClickListener { onActiveSessionClicked(session) }
        } else {
            // Example: with a session, position 3 shows passes[2]. Without one, it shows
            // passes[3].
            val pass = passes[if (session != null) position - 1 else position]
            holder.bind(pass, pass.description)
            // The position is read when the click happens, so it reflects later shifts. It counts
            // the session row, and it is -1 while the row is being removed.
            holder.itemView.setOnClickListener { onPassClicked(pass, holder.bindingAdapterPosition) }
        }
    }

    /**
     * Example: 4 passes and a session give 5 rows.
     */
    override fun getItemCount(): Int = passes.size + if (activeSession != null) 1 else 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.fast_pass_icon)
        private val title: TextView = view.findViewById(R.id.fast_pass_title)
        private val description: TextView = view.findViewById(R.id.fast_pass_description)

        fun bind(pass: FastTrackView, descriptionText: String?) {
            icon.setImageResource(pass.icon)
            title.text = pass.title
            description.text = descriptionText.orEmpty()
        }
    }
}
