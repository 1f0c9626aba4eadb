package io.te2.refapp

/**
 * A venue of the guest's entitlement passes, handed to the WearLynx trip help; planMap is true
 * when the venue has a facility map.
 */
data class TripHelpMoreVenues(
    val venueId: String,
    val planMap: Boolean
)
