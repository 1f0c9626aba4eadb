/*
 * Reads and writes flags in the SeasonPassPreferences file that PreferenceUtils also uses, under
 * different keys. The image-preview flag is one-way: it starts false and can only be set to true
 * here.
 */
package biz.te2.seasonpasses.utils

import android.content.Context
import biz.te2.seasonpasses.SeasonPassModule

/** The module's own flags, kept in its preferences file. */
object SharedPrefsHelper {

    private const val PREFS_NAME = "SeasonPassPreferences"
    private const val KEY_PERSONAL_SEASON_PASS_ID = "personal season pass id"
    private const val KEY_SEEN_IMAGE_PREVIEW = "seen image preview"

    private fun preferences() =
        SeasonPassModule.getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The id of the user's own pass; -1 when none is set. */
    fun getPersonalSeasonPassId(): Long = preferences().getLong(KEY_PERSONAL_SEASON_PASS_ID, -1L)

    fun hasUserSeenImagePreview(): Boolean = preferences().getBoolean(KEY_SEEN_IMAGE_PREVIEW, false)

    fun setHasUserSeenImagePreview() {
        preferences().edit().putBoolean(KEY_SEEN_IMAGE_PREVIEW, true).apply()
    }
}
