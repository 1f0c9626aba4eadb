package com.renvodex.android.te2.maps.sdk.exception

/**
 * No walkable path joins the start and the destination on the venue map.
 */
class CannotReachDestinationException(message: String = "Cannot reach destination") : Exception(message)
