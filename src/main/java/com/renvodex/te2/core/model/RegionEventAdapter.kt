/*
 * Converts RegionEvent to and from JSON by hand, with the Moshi @ToJson and @FromJson annotations
 * placed on the overrides. Writing produces a flat object of event fields plus a nested location
 * object holding lat, lon and horizontalAccuracy. Reading accepts keys in any order and skips
 * unknown ones, then rebuilds the event through the RegionEvent constructor. The timestamp and
 * platform values are consumed but discarded, so the rebuilt event does not take them from the
 * JSON.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.UUID

class RegionEventAdapter: JsonAdapter<RegionEvent>() {

    @ToJson
    override fun toJson(writer: JsonWriter, regionEvent: RegionEvent?) {
        // Output is written only for a non-null event; with a null event, this method writes
        // nothing to the writer.
        regionEvent?.let {
            writer.beginObject()
            writer.name("pushDeviceToken")
            // pushDeviceToken may be null; the JsonWriter, under its serializeNulls setting,
            // decides whether a null keeps its key.
            writer.value(it.pushDeviceToken)
            writer.name("version")
            writer.value(it.version)
            writer.name("timestamp")
            writer.value(it.timestamp)
            writer.name("platform")
            writer.value(it.platform)
            writer.name("id")
            writer.value(it.id)
            writer.name("eventType")
            writer.value(it.eventType)
            writer.name("appUserId")
            writer.value(it.appUserId)
            writer.name("appId")
            writer.value(it.appId)
            writer.name("location")
            // These nested key names must stay identical to the names that fromJson's inner loop
            // matches, or a round trip loses the location.
            writer.beginObject()
            writer.name("lat")
            writer.value(it.location.lat)
            writer.name("lon")
            writer.value(it.location.lon)
            writer.name("horizontalAccuracy")
            writer.value(it.location.horizontalAccuracy)
            writer.endObject()
            writer.endObject()
        }
    }

    @FromJson
    override fun fromJson(reader: JsonReader): RegionEvent {
        // These defaults remain whenever location, or any of its three keys, is missing, giving
        // lat 0.0, lon 0.0 and accuracy 0f.
        var lat = 0.0
        var lon = 0.0
        var accuracy = 0.0f
        var appId: String? = null
        var appUserId: String? = null
        var version: String? = null
        var token: String? = null
        var id: String? = null
        var eventType: String? = null

        reader.beginObject()
        while(reader.hasNext()){
            // Names are matched exactly, including case. Any name not listed falls through to
            // skipValue, which keeps the reader positioned at the next name.
            when (reader.nextName()) {
                "appId" -> appId = reader.nextString()
                "appUserId" -> appUserId = reader.nextString()
                "version" -> version = reader.nextString()
                "pushDeviceToken" -> token = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<String>() else reader.nextString()
                "location" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "lat" -> lat = reader.nextDouble()
                            "lon" -> lon = reader.nextDouble()
                            "horizontalAccuracy" -> accuracy = reader.nextDouble().toFloat()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                "platform" -> reader.nextString()
                "id" -> id = reader.nextString()
                "eventType" -> eventType = reader.nextString()
                "timestamp" -> reader.nextLong()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // appId, appUserId and version are required; pushDeviceToken may be absent or null. If any required one is absent,
        // the !! throws NullPointerException. A JSON null in one of those fields fails earlier, in
        // nextString.
        return RegionEvent(
                appId = appId!!,
                appUserId = appUserId!!,
                version = version!!,
                pushDeviceToken = token,
                lat = lat,
                lng = lon,
                accuracy = accuracy,
                id = id ?: UUID.randomUUID().toString(),
                eventType = eventType ?: "notificationState")

    }

}
