package te2.io.userpreferences.models

import com.squareup.moshi.JsonClass

/**
 * A preferences screen flow (for the customer or one venue): its screens in order.
 */
@JsonClass(generateAdapter = true)
data class ScreenFlow(
        val flowKey: String,
        val customerId: String?,
        val venueId: String?,
        val screens: List<Screen>?
)
