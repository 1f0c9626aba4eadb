package com.renvodex.android.te2.tracker.location

/**
 * What GeofenceIntentService reads out of one GeofencingEvent before posting it.
 */
class GeofenceAction {
    var hasError: Boolean = false
    var errorMessage: String? = null
    var transitionType: Int = -1
    var id: ArrayList<String>? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var accuracy: Float = 0f
}
