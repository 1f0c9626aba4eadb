/*
 * Shows account sections in a RecyclerView, each holding its own nested RecyclerView of items, and
 * hides sections and items whose plugin listener rejects the current user. The outer adapter keeps
 * a filtered copy of the sections; setUser recomputes it and diffs the old and new lists to notify
 * the view. Binding a section builds a fresh AccountPluginItemAdapter that filters the section's
 * items against the same user. User preferences are stored here and passed to every
 * PreferencesPluginListener found among the items, both in setUserPreferences and on each section
 * bind, so a section bound later still gets the last list.
 */
package com.renvodex.android.te2.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.te2.core.model.User
import com.renvodex.te2.core.model.userpreferences.UserPreference
import io.te2.usercore.PreferencesPluginListener

class AccountOverviewPluginAdapter(private var user: User?, private val accountOverviewPluginSelectionList: List<AccountPluginSection>) : RecyclerView.Adapter<AccountOverviewPluginAdapter.AccountOverviewPluginViewHolder>() {
    /**
     * Built at construction from the constructor's user and sections, and rebuilt only by setUser;
     * positions, counts and view types are all read from this list.
     */
    internal var filteredAccountOverviewPluginSelectionList: List<AccountPluginSection> = filterPlugins()

    /**
     * Holds the last PreferencesPluginListener met while scanning items, so with several such
     * listeners only the most recently found one is kept here.
     */
    private var preferencesPluginListener: PreferencesPluginListener? = null
    /**
     * Stays null until setUserPreferences runs, so sections bound before that pass null to their
     * preferences listeners.
     */
    private var userPreferencesList: List<UserPreference>? = null

    fun setUser(user: User?) {
        // Uses User equality, so passing an equal user skips refiltering and the diff entirely and
        // leaves the rows as they are.
        if (user == this.user) return
        this.user = user
        // The old list has to be captured before reassignment, because the diff callback compares
        // it with the new one.
        val oldList = filteredAccountOverviewPluginSelectionList
        filteredAccountOverviewPluginSelectionList = filterPlugins()
        val filteredPluginsDiffUtil = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = filteredAccountOverviewPluginSelectionList.size

            // Identity uses equals, so a changed section is shown as a removal plus an insertion.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == filteredAccountOverviewPluginSelectionList[newItemPosition]

            // A kept section is bound again, because its items are filtered against the user.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = false
        }
        // Move detection is off because filtering keeps the constructor order, so sections never
        // change places.
        val diffResult = DiffUtil.calculateDiff(filteredPluginsDiffUtil, false)
        // Since contents never match, every section kept by the diff is reported as changed and
        // rebound, which creates an item adapter filtered with the new user.
        diffResult.dispatchUpdatesTo(this)
    }

    // Check each accountOverviewPluginSelection and return if it should be shown
    private fun filterPlugins(): List<AccountPluginSection> {
        // For example, with three sections where only the second one's listener rejects the user,
        // the result holds the first and third in their original order.
        return accountOverviewPluginSelectionList.filter { shouldShowPlugin(it) }
    }

    fun setUserPreferences(userPreferencesList: List<UserPreference>) {
        this.userPreferencesList = userPreferencesList
        // Reaches a listener found in an earlier bind even if its section is now filtered out; the
        // loop below then updates the listeners in visible sections.
        preferencesPluginListener?.setUserPreferences(userPreferencesList)
        filteredAccountOverviewPluginSelectionList.forEach { section: AccountPluginSection ->
            section.items?.forEach { item: AccountPluginItem ->
                if (item.pluginListener is PreferencesPluginListener) {
                    (item.pluginListener as PreferencesPluginListener).also {
                        preferencesPluginListener = it
                        it.setUserPreferences(userPreferencesList)
                    }
                }
            }
        }
    }

    private fun shouldShowPlugin(accountPluginSection: AccountPluginSection): Boolean {
        val pluginListener = accountPluginSection.pluginListener

        // A listener hides its section only when both shouldShow overloads return false.
        return pluginListener == null || pluginListener.shouldShow(user) || pluginListener.shouldShow()
    }

    class AccountOverviewPluginViewHolder(val rootView: View, pluginLayoutResource: Int) : RecyclerView.ViewHolder(rootView) {
        internal var contentRecyclerView: RecyclerView
        internal var titleTextView: TextView?

        init {
            val viewRecyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view) as RecyclerView
            viewRecyclerView.layoutManager = LinearLayoutManager(itemView.context)
            this.contentRecyclerView = viewRecyclerView
            (itemView.findViewById(R.id.title_view_stub) as ViewStub).apply {
                // The layout has to be set before inflate, and it is the one chosen from the view
                // type in onCreateViewHolder.
                layoutResource = pluginLayoutResource
                inflate()
            }
            // Looked up after inflation because the stub's layout provides this view; a custom
            // title layout without that id leaves it null.
            this.titleTextView = itemView.findViewById(R.id.selection_title_text_view) as TextView?
        }
    }

    /**
     * Declared inner so it can read the adapter's current user when binding and when clicked.
     */
    private inner class AccountPluginItemAdapter(items: List<AccountPluginItem>) : RecyclerView.Adapter<AccountPluginItemViewHolder>() {
        private var items: List<AccountPluginItem>

        init {
            // Filtered once, when the adapter is created, and only with shouldShow(user); the
            // no-argument overload used for sections is not consulted.
            this.items = items.filter {
                val pluginListener = it.pluginListener
                return@filter pluginListener == null || pluginListener.shouldShow(user)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountPluginItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // viewType is either DEFAULT_VIEW or the layout resource id returned by
            // getItemViewType.
            val pluginLayoutResource = if (viewType == DEFAULT_VIEW) {
                R.layout.te2_user_account_overview_plugin_item
            } else {
                viewType
            }
            val inflatedView = inflater.inflate(pluginLayoutResource, parent, false)
            return AccountPluginItemViewHolder(inflatedView)
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position].isCustomLayout) {
                items[position].layoutResource
            } else {
                DEFAULT_VIEW
            }
        }

        override fun onBindViewHolder(holder: AccountPluginItemViewHolder, position: Int) {
            val item = items[position]
            if (!item.isCustomLayout) {
                holder.titleTextView?.text = item.title
                val res = ContextCompat.getDrawable(holder.itemView.context, item.imageResource)
                holder.titleTextView?.setCompoundDrawablesWithIntrinsicBounds(res, null, null, null)
            }
            // The click reads user when it happens, so a click after setUser passes the newer
            // user.
            holder.itemView.setOnClickListener { _ -> item.pluginListener?.onSelection(user) }
            // Runs on every bind, so it can fire several times for one item as rows scroll and are
            // rebound.
            item.pluginListener?.onVisible(holder.itemView, user)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private class AccountPluginItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView?

        init {
            this.titleTextView = itemView.findViewById(R.id.item_title_text_view) as TextView?
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A custom section's layout id serves as its view type, so sections with the same custom
        // layout share and recycle view holders.
        return if (filteredAccountOverviewPluginSelectionList[position].isCustomLayout) {
            filteredAccountOverviewPluginSelectionList[position].layoutResource
        } else {
            DEFAULT_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountOverviewPluginViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every section uses the same outer layout; only the layout inflated into the title stub
        // differs.
        val inflatedView = inflater.inflate(R.layout.te2_user_account_overview_plugin_selection, parent, false)
        val pluginLayoutResource = if (viewType == DEFAULT_VIEW) {
            R.layout.te2_user_account_overview_plugin_selection_title
        } else {
            viewType
        }
        return AccountOverviewPluginViewHolder(inflatedView, pluginLayoutResource)
    }

    override fun onBindViewHolder(holder: AccountOverviewPluginViewHolder, position: Int) {
        val selection = filteredAccountOverviewPluginSelectionList[position]
        // Preferences are pushed again on each bind, so listeners that become visible later still
        // receive the stored list.
        selection.items?.forEach { item ->
            if (item.pluginListener is PreferencesPluginListener) {
                (item.pluginListener as PreferencesPluginListener).let {
                    preferencesPluginListener = it
                    it.setUserPreferences(userPreferencesList)
                }
            }
        }
        // Custom-layout sections do not get their title set here.
        if (!selection.isCustomLayout) holder.titleTextView?.text = selection.title
        // A new item adapter is made on each bind; when items is null the adapter is set to null,
        // which clears whatever a recycled holder showed.
        holder.contentRecyclerView.adapter = selection.items?.let { AccountPluginItemAdapter(it) }
        selection.pluginListener?.onVisible(holder.rootView, user)
    }

    override fun getItemCount(): Int {
        return filteredAccountOverviewPluginSelectionList.size
    }

    companion object {
        // View type used for sections and items without a custom layout
        private const val DEFAULT_VIEW = -1
    }
}
