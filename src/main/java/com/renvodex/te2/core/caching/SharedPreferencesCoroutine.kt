/*
 * Wraps one named SharedPreferences file so that every read and write is a suspend call run on the
 * IO dispatcher. The file is opened lazily on the first call, inside that dispatch. Each put or
 * remove is its own edit, committed synchronously, and returns commit's Boolean success. The
 * companion builds an instance for the default file.
 */
package com.renvodex.te2.core.caching

import android.content.Context
import android.content.SharedPreferences
import com.renvodex.te2.core.sharedprefs.SharedPrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A SharedPreferences file read and written off the caller's thread.
 */
class SharedPreferencesCoroutine(context: Context, private val fileName: String) {

    /**
     * Falls back to the given context when applicationContext is null; otherwise only the
     * application context is held, not the caller's.
     */
    private val appContext: Context = context.applicationContext ?: context

    private val sharedPreferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    suspend fun getString(key: String, defaultValue: String? = null): String? =
            withContext(Dispatchers.IO) { sharedPreferences.getString(key, defaultValue) }

    /**
     * A null value removes the key, as SharedPreferences treats putString with null.
     */
    suspend fun putString(key: String, value: String?) =
            withContext(Dispatchers.IO) { sharedPreferences.edit().putString(key, value).commit() }

    /**
     * As with SharedPreferences itself, a key holding another type throws ClassCastException
     * rather than returning the default.
     */
    suspend fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
            withContext(Dispatchers.IO) { sharedPreferences.getBoolean(key, defaultValue) }

    suspend fun putBoolean(key: String, value: Boolean) =
            withContext(Dispatchers.IO) { sharedPreferences.edit().putBoolean(key, value).commit() }

    suspend fun getLong(key: String, defaultValue: Long = 0): Long =
            withContext(Dispatchers.IO) { sharedPreferences.getLong(key, defaultValue) }

    suspend fun putLong(key: String, value: Long) =
            withContext(Dispatchers.IO) { sharedPreferences.edit().putLong(key, value).commit() }

    suspend fun remove(key: String) =
            withContext(Dispatchers.IO) { sharedPreferences.edit().remove(key).commit() }

    companion object {
        /**
         * The app's default preferences file, the one SharedPrefsHelper also uses.
         */
        @JvmStatic
        fun getGlobalSharedPreferencesCoroutine(context: Context): SharedPreferencesCoroutine =
                SharedPreferencesCoroutine(context, SharedPrefsHelper.getDefaultSharedPreferencesFileName(context))
    }
}
