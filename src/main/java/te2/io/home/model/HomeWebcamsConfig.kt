/*
 * Carries a single VenueDetail that may be null, so every reader must handle its absence.
 */
package te2.io.home.model

import com.renvodex.te2.core.model.VenueDetail

class HomeWebcamsConfig(
    val venueDetailsWebcam: VenueDetail?
)
