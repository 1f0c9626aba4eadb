/*
 * Sets the tracker config's venue id through the application, on the main dispatcher.
 */
package io.te2.defaults

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Points the tracker's events at the venue the user selected; an empty id (no venue selected)
 * leaves the tracker's venue as it is.
 */
suspend fun updateSelectedVenueId(venueId: String, context: Context) = withContext(Dispatchers.Main) {
    // A null tracker module or config skips the write; a context whose application is not a
    // BaseApplication throws on the cast.
    if (venueId.isNotEmpty()) {
        (context.applicationContext as BaseApplication).trackerModule?.trackerConfig?.venueId = venueId
    }
}
