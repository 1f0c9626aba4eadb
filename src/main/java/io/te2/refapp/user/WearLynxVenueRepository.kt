/*
 * Holds no state; each venue entry pairs an id with a facility map URL that may be null.
 */
package io.te2.refapp.user

/**
 * The venues the WearLynx trip helper can plan in, with their facility maps. Like
 * AppWearLynxManager it stands in for the WearLynx SDK, which the app ships without, so it lists
 * no venue.
 */
object WearLynxVenueRepository {

    class WearLynxVenue(val venueId: String, val facilityMapUrl: String?)

    fun getVenueList(): List<WearLynxVenue> = emptyList()
}
