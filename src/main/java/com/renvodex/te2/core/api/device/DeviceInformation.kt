/*
 * Moshi generates its adapter; every field may stay null except timestamp, which is 0 when unset.
 */
package com.renvodex.te2.core.api.device

import com.squareup.moshi.JsonClass

/**
 * What the app registers about this installation with the app server.
 */
@JsonClass(generateAdapter = true)
class DeviceInformation {
    var app: String? = null
    var appId: String? = null
    var appUserId: String? = null
    var label: String? = null
    var platform: String? = null
    var pushDeviceToken: String? = null
    var timestamp: Long = 0
    var userId: String? = null
    var version: String? = null
}
