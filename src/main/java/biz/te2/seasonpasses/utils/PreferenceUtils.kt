/*
 * Stores the details list as one Gson JSON string under a fixed key in the SeasonPassPreferences
 * file. Each save replaces the earlier list.
 */
package biz.te2.seasonpasses.utils

import android.content.Context
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.model.Detail
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The venue's last fetched details, kept in the module's preferences file. */
object PreferenceUtils {

    private const val PREFS_NAME = "SeasonPassPreferences"
    private const val KEY_DETAILS = "venue details"

    private fun preferences() =
        SeasonPassModule.getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveDetails(details: List<Detail>) {
        // apply writes to disk in the background, but getDetails sees the new value right away.
        preferences().edit().putString(KEY_DETAILS, Gson().toJson(details)).apply()
    }

    /** The saved details; empty when none were saved. */
    @JvmStatic
    fun getDetails(): List<Detail> {
        val json = preferences().getString(KEY_DETAILS, null) ?: return emptyList()
        // Parses the whole list on every call, and AppResources calls this once per lookup.
        return Gson().fromJson(json, object : TypeToken<List<Detail>>() {}.type)
    }
}
