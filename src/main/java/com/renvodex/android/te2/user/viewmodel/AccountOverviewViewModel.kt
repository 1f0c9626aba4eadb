/*
 * Builds the state for an account overview screen: a greeting taken from the stored profile, and a
 * list of sections that puts plugin entries ahead of a fixed sign-out section. The sign-out label
 * and section title are resolved once at construction. The greeting is recomputed each time
 * setProfile stores a profile, so displayName stays null until that first call. The user property
 * converts the stored profile again on every read.
 */
package com.renvodex.android.te2.user.viewmodel

import android.content.res.Resources

import androidx.lifecycle.LiveData

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserRepositoryObject
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.plugin.AccountPluginItem
import com.renvodex.android.te2.user.plugin.AccountPluginSection
import com.renvodex.android.te2.user.plugin.PluginProvider
import com.renvodex.android.te2.user.transform.Transforms
import com.renvodex.te2.core.model.User

import io.te2.usercore.PluginListener

import kotlin.Unit
import kotlin.collections.listOf

class AccountOverviewViewModel(resources: Resources, private val pluginProvider: PluginProvider) {
    private val signOutString: String
    private val userAccountSectionTitle: String
    var displayName: CharSequence? = null
        private set
    private var profile: UserProfile? = null

    val user: User?
        get() {
            return profile?.let { Transforms.userProfileToUser(it) }
        }

    init {
        signOutString = resources.getString(R.string.te2_user_sign_out)
        userAccountSectionTitle = resources.getString(R.string.te2_user_account_section_title)
    }

    fun setProfile(profile: UserProfile, resources: Resources) {
        this.profile = profile
        initialize(resources)
    }

    /**
     * Uses profile!!, so it must only run after setProfile has assigned a profile.
     */
    private fun initialize(resources: Resources) {
        // The personalized greeting needs both names to be non-empty. A profile with a first name
        // but a null or empty last name falls back to the nameless greeting.
        displayName = if (profile!!.firstName.isNullOrEmpty() || profile!!.lastName.isNullOrEmpty()) {
            resources.getString(R.string.te2_user_overview_greeting_no_name)
        } else {
            resources.getString(R.string.te2_user_overview_greeting, profile!!.firstName, profile!!.lastName)
        }
    }

    val notifyDataSetPluginPreferencesChangedLiveData: LiveData<Unit>
        get() = UserRepositoryObject.getNotifyDataSetPluginPreferencesChangedLiveData()

    fun getAccountPluginSelectionList(signOutListener: PluginListener): List<AccountPluginSection> {
        val sections = pluginProvider.getAccountOverviewPluginData()
        val logout = AccountPluginItem(R.drawable.ic_logout, signOutString, signOutListener)
        val accountPluginSection = AccountPluginSection(userAccountSectionTitle, null, listOf(logout))
        // Plugin sections keep their order and come first, and the sign-out section is always
        // appended last. If the provider returns null, the result is a list holding only the
        // sign-out section.
        return mutableListOf<AccountPluginSection>().apply {
            sections?.let { addAll(it) }
            add(accountPluginSection)
        }
    }

}
