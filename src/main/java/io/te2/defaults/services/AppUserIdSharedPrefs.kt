package io.te2.defaults.services

import android.content.Context

import com.renvodex.te2.core.sharedprefs.SharedPrefsHelper
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelperFactory

import java.util.UUID

object AppUserIdSharedPrefs {

    private lateinit var sharedPrefsHelper: SharedPrefsHelper
    @Suppress("SpellCheckingInspection")
    private const val APP_USER_ID = "APP_USER_ID"

    /**
     * Must be called before getAppUserId; until then the lateinit helper is unset and access
     * throws.
     */
    fun init(context: Context) {
        sharedPrefsHelper = SharedPrefsHelperFactory.getSharedPrefsHelper(context, APP_USER_ID, Context.MODE_PRIVATE)
    }

    /**
     * Creates a new User Id and saves it to SharedPreferences
     */
    private fun createUserId(): String {
        val appUserID = UUID.randomUUID().toString()
        sharedPrefsHelper.saveString(APP_USER_ID, appUserID)
        return appUserID
    }

    /**
     * Retrieves the user id assigned to this device. If there is no current user id, a new user id
     * is created.
     */
    fun getAppUserId(): String {
        // The first call stores a random UUID, and later calls return that stored value, so the ID
        // stays stable across launches.
        return sharedPrefsHelper.getString(APP_USER_ID, "").ifEmpty { createUserId() }
    }

}
