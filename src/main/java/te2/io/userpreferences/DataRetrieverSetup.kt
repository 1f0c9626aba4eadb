/*
 * Copies the venue's time zone ID from the bridge into UserPreferencesModule.currentVenueTimeZone.
 */
package te2.io.userpreferences

import android.util.Log
import java.util.TimeZone

/**
 * Takes the current venue's time zone from the app's data retriever once it is set (nothing to do
 * when it is cleared).
 */
internal suspend fun dataRetrieverSetup(dataRetriever: UserPreferencesModule.UserPreferencesModuleAppRepositoryBridge?) {
    dataRetriever ?: return
    try {
        val timeZone = dataRetriever.fetchVenue().timeZone
        // An empty ID keeps the previous zone; an unknown ID becomes GMT through
        // TimeZone.getTimeZone.
        if (timeZone.isNotEmpty()) {
            UserPreferencesModule.currentVenueTimeZone = TimeZone.getTimeZone(timeZone)
        }
    } catch (e: Exception) {
        // A failed fetch is only logged.
        Log.e("UserPreferencesModule", "venue time zone not read", e)
    }
}
