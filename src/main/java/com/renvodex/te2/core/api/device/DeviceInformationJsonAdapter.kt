/*
 * Converts DeviceInformation to and from JSON. DeviceInformation is built through a no-argument
 * constructor and then has its properties assigned. fromJson records each string field along with
 * a flag that says whether the name was present, so absent names keep whatever DeviceInformation()
 * starts with, while names present with a null value overwrite it with null. timestamp is a
 * non-null Long: a JSON null for it throws, and if it is absent the default is kept. toJson writes
 * all nine names in a fixed order with the same two adapters.
 */
package com.renvodex.te2.core.api.device

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceInformationJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInformation>() {
  /**
   * The position of each name is the index that selectName returns and the when branches in
   * fromJson match on, so these must be changed together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app", "appId", "appUserId",
      "label", "platform", "pushDeviceToken", "timestamp", "userId", "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "app")

  /**
   * Long::class.java is the primitive long, so this adapter cannot represent null. A null result
   * is rejected in fromJson.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestamp")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DeviceInformation").append(')')
  }

  override fun fromJson(reader: JsonReader): DeviceInformation {
    var app: String? = null
    var appId: String? = null
    var appUserId: String? = null
    var label: String? = null
    var platform: String? = null
    var pushDeviceToken: String? = null
    var timestamp: Long? = null
    var userId: String? = null
    var version: String? = null
    // These flags are needed because a nullable local alone cannot tell "name absent" apart from
    // "name present with null". Without them, an explicit null could not clear a default.
    var appSet: Boolean = false
    var appIdSet: Boolean = false
    var appUserIdSet: Boolean = false
    var labelSet: Boolean = false
    var platformSet: Boolean = false
    var pushDeviceTokenSet: Boolean = false
    var userIdSet: Boolean = false
    var versionSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          app = nullableStringAdapter.fromJson(reader)
          appSet = true
        }
        1 -> {
          appId = nullableStringAdapter.fromJson(reader)
          appIdSet = true
        }
        2 -> {
          appUserId = nullableStringAdapter.fromJson(reader)
          appUserIdSet = true
        }
        3 -> {
          label = nullableStringAdapter.fromJson(reader)
          labelSet = true
        }
        4 -> {
          platform = nullableStringAdapter.fromJson(reader)
          platformSet = true
        }
        5 -> {
          pushDeviceToken = nullableStringAdapter.fromJson(reader)
          pushDeviceTokenSet = true
        }
        // timestamp needs no flag: JSON null throws here, so a null local can only mean the name
        // never appeared.
        6 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        7 -> {
          userId = nullableStringAdapter.fromJson(reader)
          userIdSet = true
        }
        8 -> {
          version = nullableStringAdapter.fromJson(reader)
          versionSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader positioned on the next name
          // for hasNext and selectName.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"label":null} sets label to null. Every other property, including timestamp, keeps
    // the value DeviceInformation() gave it. Duplicate names leave the last value read.
    return DeviceInformation().apply {
      this.app = if (appSet) app else this.app
      this.appId = if (appIdSet) appId else this.appId
      this.appUserId = if (appUserIdSet) appUserId else this.appUserId
      this.label = if (labelSet) label else this.label
      this.platform = if (platformSet) platform else this.platform
      this.pushDeviceToken = if (pushDeviceTokenSet) pushDeviceToken else this.pushDeviceToken
      this.timestamp = timestamp ?: this.timestamp
      this.userId = if (userIdSet) userId else this.userId
      this.version = if (versionSet) version else this.version
    }

  }

  /**
   * Every field is written, including nulls, and the nullable adapter decides how each null is
   * emitted. timestamp is always written as a number.
   */
  override fun toJson(writer: JsonWriter, value_: DeviceInformation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.app)
    writer.name("appId")
    nullableStringAdapter.toJson(writer, value_.appId)
    writer.name("appUserId")
    nullableStringAdapter.toJson(writer, value_.appUserId)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)
    writer.name("pushDeviceToken")
    nullableStringAdapter.toJson(writer, value_.pushDeviceToken)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
