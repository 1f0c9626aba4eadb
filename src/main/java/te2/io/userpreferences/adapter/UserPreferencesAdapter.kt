/*
 * Shows a list of user preferences, each row holding a title, a value and an edit control. Tapping
 * edit passes that row's question to the callback given at construction. setData swaps in a whole
 * new list and redraws every row, and onBindViewHolder reads from that list by position.
 */
package te2.io.userpreferences.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.te2.core.model.userpreferences.Question
import com.renvodex.te2.core.model.userpreferences.UserPreference
import te2.io.userpreferences.R

class UserPreferencesAdapter(
        private val preferencesEditClicked: (question: Question) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var userPreferences: List<UserPreference> = emptyList()

    /**
     * The list is kept by reference and every row is redrawn, so later changes to the same list
     * show only after another refresh.
     */
    fun setData(userPreferences: List<UserPreference>) {
        this.userPreferences = userPreferences
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserPreferencesViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.preferences_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return userPreferences.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserPreferencesViewHolder) {
            val preference = userPreferences[position]
            // A null title or value is shown as empty text.
            holder.bind(preference.preferenceTitle ?: "", preference.preferenceValue ?: "")
            // The listener is set again on every bind, replacing the one from the view's previous
            // item, so a recycled view reports the question it shows now.
            holder.preferencesEdit.setOnClickListener { preferencesEditClicked.invoke(preference.question) }
        }
    }

    class UserPreferencesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val preferencesTitle: TextView = itemView.findViewById(R.id.user_preferences_item_title)
        private val preferencesValue: TextView = itemView.findViewById(R.id.user_preferences_item_preference)
        /**
         * Public so the adapter can attach the edit click listener.
         */
        val preferencesEdit: TextView = itemView.findViewById(R.id.user_preferences_item_edit)

        fun bind(title: String, preferenceValue: String) {
            preferencesTitle.text = title
            preferencesValue.text = preferenceValue
        }

    }
}
