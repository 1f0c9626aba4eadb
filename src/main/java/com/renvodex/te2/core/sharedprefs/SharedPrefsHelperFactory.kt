/*
 * Builds SharedPrefsHelper instances that delegate to an Android SharedPreferences, either the
 * default file or a named one. Each typed save goes through apply, and reads return the given
 * default when the key is absent. getStringAsync moves the read onto the IO dispatcher for
 * coroutine callers.
 */
package com.renvodex.te2.core.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SharedPrefsHelperFactory {

    /**
     * A helper over the app's default preferences file.
     */
    @JvmStatic
    fun getSharedPrefsHelper(context: Context): SharedPrefsHelper =
            PreferencesSharedPrefsHelper(SharedPrefsHelper.getDefaultSharedPreferences(context))

    /**
     * mode goes straight to Context.getSharedPreferences.
     */
    @JvmStatic
    fun getSharedPrefsHelper(context: Context, fileName: String, mode: Int): SharedPrefsHelper =
            PreferencesSharedPrefsHelper(context.getSharedPreferences(fileName, mode))

    private class PreferencesSharedPrefsHelper(private val preferences: SharedPreferences) : SharedPrefsHelper {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // a save already sees the new value.
        override fun saveBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
        override fun getBoolean(key: String, defaultVal: Boolean): Boolean = preferences.getBoolean(key, defaultVal)
        override fun saveInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
        override fun getInt(key: String, defaultVal: Int): Int = preferences.getInt(key, defaultVal)
        override fun saveLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
        override fun getLong(key: String, defaultVal: Long): Long = preferences.getLong(key, defaultVal)
        override fun saveString(key: String, value: String) = preferences.edit().putString(key, value).apply()
        // A stored null still comes back as defaultVal, which keeps the result non-null.
        override fun getString(key: String, defaultVal: String): String = preferences.getString(key, defaultVal) ?: defaultVal
        override suspend fun getStringAsync(key: String, defaultVal: String): String =
                withContext(Dispatchers.IO) { getString(key, defaultVal) }
        override fun remove(key: String) = preferences.edit().remove(key).apply()
    }
}
