/*
 * Stores fetched passes and user tags as JSON strings in preferences named per venue, and reads
 * them back with Gson.
 */
package io.te2.qsmart

import android.content.Context
import com.google.gson.Gson
import io.te2.qsmart.model.EntitlementsList
import io.te2.qsmart.model.UserTagsResponse

/**
 * The last fast-track passes and user tags fetched for a venue, kept in the app's preferences.
 */
class FastTrackCache(context: Context, venueId: String) {

    /**
     * The file name includes the venue id, so different venues use separate files.
     */
    private val preferences = context.getSharedPreferences("FastTrackCache_$venueId", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun storeData(entitlementsList: EntitlementsList) {
        // apply writes to disk in the background. A read straight afterwards already sees the new
        // value from memory.
        preferences.edit().putString(KEY_ENTITLEMENTS, gson.toJson(entitlementsList)).apply()
    }

    /**
     * Null when nothing has been stored. Malformed JSON makes Gson throw.
     */
    fun getData(): EntitlementsList? =
        preferences.getString(KEY_ENTITLEMENTS, null)?.let { gson.fromJson(it, EntitlementsList::class.java) }

    fun storeUserTagsData(userTagsResponse: UserTagsResponse) {
        preferences.edit().putString(KEY_USER_TAGS, gson.toJson(userTagsResponse)).apply()
    }

    fun getUserTagsData(): UserTagsResponse? =
        preferences.getString(KEY_USER_TAGS, null)?.let { gson.fromJson(it, UserTagsResponse::class.java) }

    private companion object {
        const val KEY_ENTITLEMENTS = "entitlements"
        const val KEY_USER_TAGS = "userTags"
    }
}
