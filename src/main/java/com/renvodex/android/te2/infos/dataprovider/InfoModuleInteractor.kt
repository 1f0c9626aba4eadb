/*
 * Host callbacks: a Play services Task for the push token, and suspend lookups of the current
 * venue or a given one. Each may give null.
 */
package com.renvodex.android.te2.infos.dataprovider

import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.model.Venue

/**
 * The host's side of the info module: the push token and the venue.
 */
interface InfoModuleInteractor {
    fun fetchPushToken(): Task<String?>
    suspend fun fetchVenueInfo(): Venue?
    suspend fun fetchVenueInfo(venueId: String): Venue?
}
