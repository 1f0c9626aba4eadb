package biz.te2.seasonpasses

/**
 * Server and venue settings of the season pass module: the app server's base URL, its Basic
 * credentials, the venue and the app user id sent with each request.
 */
data class SeasonPassModuleConfig(
    val baseURL: String,
    val authName: String?,
    val authPass: String?,
    val venueId: String,
    val appUserId: String
)
