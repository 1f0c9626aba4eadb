/*
 * Declares typed save, get and remove operations on key-value storage, where each getter returns
 * the given default for an absent key. The companion opens a private preferences file named after
 * the package. For example, "com.example.app" maps to "com.example.app_preferences".
 */
package com.renvodex.te2.core.sharedprefs

import android.content.Context
import android.content.SharedPreferences

interface SharedPrefsHelper {

    fun saveBoolean(key: String, value: Boolean)

    fun getBoolean(key: String, defaultVal: Boolean): Boolean


    fun saveInt(key: String, value: Int)

    fun getInt(key: String, defaultVal: Int): Int


    fun saveLong(key: String, value: Long)

    fun getLong(key: String, defaultVal: Long): Long


    fun saveString(key: String, value: String)

    fun getString(key: String, defaultVal: String): String

    /**
     * Suspending counterpart of getString, with the same key and default contract.
     */
    suspend fun getStringAsync(key: String, defaultVal: String): String


    fun remove(key: String)

    companion object {

        fun getDefaultSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(getDefaultSharedPreferencesFileName(context), Context.MODE_PRIVATE)
        }

        fun getDefaultSharedPreferencesFileName(context: Context): String {
            return context.packageName + "_preferences"
        }
    }
}
