/*
 * Hand-written Moshi adapter for BeaconEvent that writes the event as a JSON object with a nested
 * location object and a beacons array. toJson emits a one-element beacons array from the event's
 * single beacon. fromJson walks the same shape by name, skips unknown keys and builds the event
 * only at the end. Several fields are required on read and fail with a NullPointerException when
 * absent.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class BeaconEventAdapter : JsonAdapter<BeaconEvent>() {
    @ToJson
    override fun toJson(writer: JsonWriter, beaconEvent: BeaconEvent?) {
        // A null event writes nothing at all, not even a JSON null.
        beaconEvent?.let { event ->
            writer.beginObject()
            writer.name("pushDeviceToken")
            writer.value(event.pushDeviceToken)
            writer.name("version")
            writer.value(event.version)
            writer.name("timestamp")
            writer.value(event.timestamp)
            writer.name("platform")
            writer.value(event.platform)
            writer.name("id")
            writer.value(event.id)
            writer.name("eventType")
            writer.value(event.eventType)
            writer.name("appUserId")
            writer.value(event.appUserId)
            writer.name("appId")
            writer.value(event.appId)
            writer.name("location")
            writer.beginObject()
            writer.name("lat")
            writer.value(event.location.lat)
            // The longitude key is "lon", which fromJson maps back to the constructor's lng
            // parameter.
            writer.name("lon")
            writer.value(event.location.lon)
            writer.name("horizontalAccuracy")
            writer.value(event.location.horizontalAccuracy)
            writer.endObject()
            writer.name("beacons")
            // The array always holds exactly one beacon object.
            writer.beginArray()
            writer.beginObject()
            writer.name("major")
            writer.value(event.beacon.major)
            writer.name("minor")
            writer.value(event.beacon.minor)
            writer.name("proximityUUID")
            writer.value(event.beacon.proximityUUID)
            writer.endObject()
            writer.endArray()
            writer.endObject()
        }
    }

    @FromJson
    override fun fromJson(reader: JsonReader): BeaconEvent {
        // Values are collected while scanning because keys may arrive in any order; the event is
        // built only after the closing brace.
        var pushDeviceToken: String? = null
        var version: String? = null
        var appId: String? = null
        var appUserId: String? = null
        var lat = 0.0
        var lon = 0.0
        // Read as a double and narrowed to Float when the event is built.
        var accuracy = 0.0
        var beacon: BeaconDevice? = null

        // Timestamp, platform, id and eventType are read but not used.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "pushDeviceToken" -> pushDeviceToken = reader.nextString()
                "version" -> version = reader.nextString()
                "appId" -> appId = reader.nextString()
                "appUserId" -> appUserId = reader.nextString()
                "timestamp" -> reader.nextLong()
                "platform" -> reader.nextString()
                "id" -> reader.nextString()
                "eventType" -> reader.nextString()
                "location" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "lat" -> lat = reader.nextDouble()
                            "lon" -> lon = reader.nextDouble()
                            "horizontalAccuracy" -> accuracy = reader.nextDouble()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                "beacons" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginObject()
                        // A beacon entry that lacks one of these fields keeps the starting value
                        // instead of failing.
                        var uuid = ""
                        var major = 0
                        var minor = 0
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "proximityUUID" -> uuid = reader.nextString()
                                "major" -> major = reader.nextInt()
                                "minor" -> minor = reader.nextInt()
                                else -> reader.skipValue()
                            }
                        }
                        // Each array entry replaces the previous one, so only the last beacon
                        // survives; an empty array leaves beacon null.
                        beacon = BeaconDevice(uuid, major, minor)
                        reader.endObject()
                    }
                    reader.endArray()
                }
                // The name was already consumed by nextName(), so only the value is left to skip.
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // If appId, appUserId, version, pushDeviceToken or any beacons entry is missing from the
        // input, a !! here throws a NullPointerException.
        return BeaconEvent(appId!!, appUserId!!, version!!, pushDeviceToken!!, lat, lon,
                accuracy.toFloat(), beacon!!)
    }
}
