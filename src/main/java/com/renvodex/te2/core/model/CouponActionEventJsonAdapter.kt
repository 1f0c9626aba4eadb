/*
 * Converts CouponActionEvent to and from a JSON object with seven named members through Moshi.
 * Reading stores each member in a local and skips unknown names. A bitmask records whether id and
 * eventType appeared. When both appeared, the plain constructor is called. Otherwise Kotlin's
 * default-arguments constructor is looked up by reflection, cached, and given the mask so that
 * absent members take their defaults. Writing emits every member in a fixed order, delegating
 * strings and the action to adapters from the supplied Moshi.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class CouponActionEventJsonAdapter(moshi: Moshi) : JsonAdapter<CouponActionEvent>() {
  /**
   * The index of each name in this list is what selectName returns, so the order here must match
   * the numbered branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("appId", "appUserId", "version", "venueId", "action",
          "id", "eventType")
  /**
   * One String adapter is shared by all six string members.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")
  private val actionAdapter: JsonAdapter<CouponActionEvent.Action> =
      moshi.adapter(CouponActionEvent.Action::class.java, emptySet(), "action")
  @Volatile
  private var constructorRef: Constructor<CouponActionEvent>? = null

  override fun toString(): String = StringBuilder(39)
      .append("GeneratedJsonAdapter(").append("CouponActionEvent").append(')').toString()

  override fun fromJson(reader: JsonReader): CouponActionEvent {
    // All bits start set, and a set bit asks the default-arguments constructor to use that
    // parameter's default. Reading id clears bit 5 (0x20) and reading eventType clears bit 6
    // (0x40).
    var mask = -1
    var appId: String? = null
    var appUserId: String? = null
    var version: String? = null
    var venueId: String? = null
    var action: CouponActionEvent.Action? = null
    var id: String? = null
    var eventType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A member given as JSON null throws at once, while a member that never appears is only
      // checked after the object ends.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
            reader)
        1 -> appUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appUserId",
            "appUserId", reader)
        2 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        3 -> venueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("venueId",
            "venueId", reader)
        4 -> action = actionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
            reader)
        5 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType",
              "eventType", reader)
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff9f is -1 with bits 5 and 6 cleared, so this branch runs only when both id and
    // eventType were read, which is why the casts below succeed. Example: if only id arrived, mask
    // is 0xffffffdf, and the reflective path runs with eventType defaulted.
    if (mask == 0xffffff9f.toInt()) {
      return CouponActionEvent(
          appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
          appUserId = appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
          version = version ?: throw Util.missingProperty("version", "version", reader),
          venueId = venueId ?: throw Util.missingProperty("venueId", "venueId", reader),
          action = action ?: throw Util.missingProperty("action", "action", reader),
          id = id as String,
          eventType = eventType as String
      )
   } else {
      // The parameter types list the seven properties in constructor order, then the int mask,
      // then the marker type; null is passed for the marker.
      @Suppress("UNCHECKED_CAST")
      val constructor = constructorRef ?:
          CouponActionEvent::class.java.getDeclaredConstructor(
              String::class.java, String::class.java, String::class.java, String::class.java,
              CouponActionEvent.Action::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
       .also { constructorRef = it }

      return constructor.newInstance(
          appId ?: throw Util.missingProperty("appId", "appId", reader),  // 0
          appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),  // 1
          version ?: throw Util.missingProperty("version", "version", reader),  // 2
          venueId ?: throw Util.missingProperty("venueId", "venueId", reader),  // 3
          action ?: throw Util.missingProperty("action", "action", reader),  // 4
          id, // 5
          eventType, // 6
          mask,  // 7
          null  // 8
      )
    }
  }

  /**
   * A null event throws instead of writing JSON null, so callers that need null output wrap the
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: CouponActionEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("appUserId")
    stringAdapter.toJson(writer, value_.appUserId)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("venueId")
    stringAdapter.toJson(writer, value_.venueId)
    writer.name("action")
    actionAdapter.toJson(writer, value_.action)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("eventType")
    stringAdapter.toJson(writer, value_.eventType)
    writer.endObject()
  }
}
