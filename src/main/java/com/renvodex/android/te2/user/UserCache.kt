/*
 * Stores the signed-in user's data under separate keys of one private SharedPreferences file. Each
 * write uses apply, so it returns before reaching disk. The profile is kept as Gson JSON; clear
 * removes every key, while clearCachedUserProfile removes only the profile.
 */
package com.renvodex.android.te2.user

import android.content.Context
import com.google.gson.Gson
import com.renvodex.android.te2.user.model.UserProfile
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in user's uuid, email, profile and verified flag, kept in the module's SharedPreferences.
 */
class UserCache @Inject constructor(context: Context, private val gson: Gson) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun fetchUserUUID(): String? = preferences.getString(KEY_UUID, null)

    /** The cached uuid, or "" when no user is signed in. */
    suspend fun fetchUserUUIDAsync(): String = withContext(Dispatchers.IO) { fetchUserUUID().orEmpty() }

    fun storeUserUUID(uuid: String?) {
        // A null uuid removes the key, so fetchUserUUID then returns null.
        preferences.edit().putString(KEY_UUID, uuid).apply()
    }

    fun fetchUserEmail(): String? = preferences.getString(KEY_EMAIL, null)

    fun storeUserEmail(email: String?) {
        preferences.edit().putString(KEY_EMAIL, email).apply()
    }

    /**
     * False until setAccountVerified writes the key, and false again after clear.
     */
    val isAccountVerified: Boolean
        get() = preferences.getBoolean(KEY_VERIFIED, false)

    fun setAccountVerified(isVerified: Boolean) {
        preferences.edit().putBoolean(KEY_VERIFIED, isVerified).apply()
    }

    fun storeUserProfile(userProfile: UserProfile) {
        preferences.edit().putString(KEY_PROFILE, gson.toJson(userProfile)).apply()
    }

    /**
     * Null when no profile is stored; otherwise the JSON written by storeUserProfile is read back
     * as a UserProfile.
     */
    fun loadUserProfile(): UserProfile? =
            preferences.getString(KEY_PROFILE, null)?.let { gson.fromJson(it, UserProfile::class.java) }

    fun clearCachedUserProfile() {
        preferences.edit().remove(KEY_PROFILE).apply()
    }

    fun clear() {
        // Removes the uuid, email, verified flag and profile together, so every getter returns its
        // default afterwards.
        preferences.edit().clear().apply()
    }

    companion object {
        /**
         * Changing this name or a key below leaves values stored under the old name unread.
         */
        private const val PREFERENCES_NAME = "te2_user_cache"
        private const val KEY_UUID = "user_uuid"
        private const val KEY_EMAIL = "user_email"
        private const val KEY_VERIFIED = "account_verified"
        private const val KEY_PROFILE = "user_profile"
    }
}
