/*
 * Holds a tracker event with device manufacturer, model, SDK and platform versions and screen
 * size. id defaults to a fresh random UUID and eventType to EVENT_TYPE, and a Moshi-generated JSON
 * adapter is requested.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
class DeviceInformationEvent(
    appId: String,
    appUserId: String,
    version: String,
    var manufacturer: String,
    var model: String,
    var sdkVersion: String,
    var platformVersion: String,
    var screenWidth: Int,
    var screenHeight: Int,
    val id: String = UUID.randomUUID().toString(),
    val eventType: String = EVENT_TYPE
) : TrackerEvent(appId, appUserId, version) {

  companion object {
    const val EVENT_TYPE = "deviceinformation"
  }

  var deviceInfo: DeviceInfo? = null
}
