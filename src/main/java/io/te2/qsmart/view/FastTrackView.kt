/*
 * Describes the passes on the fast-track card. FastTrackType says where a pass came from, and
 * QsmartSessionType lists the session types a tag can name. FastTrackView carries the fields the
 * card and the pager show; most of them have defaults, so each source fills only what it has.
 */
package io.te2.qsmart.view

import io.te2.qsmart.model.EntitlementType
import java.util.Date

enum class FastTrackType {
    ENTITLEMENT, VIRTUAL_QUEUEING_SESSION, USER_TAG
}

/**
 * The session types a user tag names, as lower-case text without spaces.
 */
enum class QsmartSessionType(val qssType: String) {
    SINGLE_SHOT("singleshot"),
    ULTIMATE("ultimate"),
    ONE_SHOT("oneshot"),
    FAST_TRACK("fasttrack"),
    VIRTUAL_QUEUE("virtualqueue")
}

/**
 * One pass of the fast-track card and of the entitlement pager: an entitlement, the active
 * queueing session or a session user tag.
 */
data class FastTrackView(
    val id: String,
    val entitlementId: String,
    val title: String,
    val subtitle: String?,
    val iconResource: Int = 0,
    val icon: Int,
    val color: String?,
    val description: String?,
    val type: FastTrackType,
    val status: EntitlementType? = null,
    val startTime: Date? = null,
    val endTime: Date? = null,
    val blocked: Boolean = false,
    val isRedeemedToday: Boolean = false,
    val personsInQueue: Int = 0,
    val vqGroupId: String? = null,
    val vqEntitlementType: String? = null,
    /** The first venue the pass is valid at. */
    val venueId: String? = null
)
