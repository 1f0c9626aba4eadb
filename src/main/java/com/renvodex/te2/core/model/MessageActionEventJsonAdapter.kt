/*
 * Converts MessageActionEvent to and from JSON objects through Moshi. fromJson matches each key to
 * its position in options and rejects an explicit JSON null for any field. It records in a bit
 * mask whether id and eventType were present. If both were present it calls the constructor
 * directly; otherwise it calls the defaults-aware constructor through reflection, so the missing
 * ones get their declared defaults. constructorRef caches that reflective constructor across
 * calls. toJson always writes all seven properties in a fixed order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageActionEventJsonAdapter(moshi: Moshi) : JsonAdapter<MessageActionEvent>() {
  /**
   * The order of these names sets the indices 0 to 6 that selectName returns and that the when
   * branches below rely on, so reordering them breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appId", "appUserId", "version",
      "messageId", "action", "id", "eventType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  private val actionAdapter: JsonAdapter<MessageActionEvent.Action> =
      moshi.adapter(MessageActionEvent.Action::class.java, emptySet(), "action")

  @Volatile
  private var constructorRef: Constructor<MessageActionEvent>? = null

  override fun fromJson(reader: JsonReader): MessageActionEvent {
    var appId: String? = null
    var appUserId: String? = null
    var version: String? = null
    var messageId: String? = null
    var action: MessageActionEvent.Action? = null
    var id: String? = null
    var eventType: String? = null
    reader.beginObject()
    // Every bit starts set, and each defaulted field that is present clears its own bit. A bit
    // left set tells the reflective constructor to use that parameter's default.
    var mask = 0xffffffff.toInt()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, and such keys are skipped so that
      // unknown fields do not fail parsing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A present but null value throws here, whereas an absent key is only caught after the
          // loop by missingProperty.
          appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
              reader)
        }
        1 -> {
          appUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appUserId",
              "appUserId", reader)
        }
        2 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
        }
        3 -> {
          messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
              "messageId", reader)
        }
        4 -> {
          action = actionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
              reader)
        }
        5 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // Clears bit 5 (value 32), which matches id's position as the sixth constructor
          // parameter.
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType",
              "eventType", reader)
          // Clears bit 6 (value 64), which matches eventType's position as the seventh constructor
          // parameter.
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // With both keys present, the mask is all ones minus 32 and 64, which equals 0xffffff9f. If
    // only id was present, the mask stays 0xffffffbf, so the reflective path runs and eventType
    // falls back to EVENT_TYPE.
    if (mask == 0xffffff9f.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor
      @Suppress("UNCHECKED_CAST")
      return MessageActionEvent(
          appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
          appUserId = appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
          version = version ?: throw Util.missingProperty("version", "version", reader),
          messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
          action = action ?: throw Util.missingProperty("action", "action", reader),
          id = id!!,
          eventType = eventType!!)
    }
    // Reflective access to the Kotlin primary constructor which declares default values and
    // marker.
    // Make the implementation lazy so consumers which configure a Moshi Builder without Kotlin
    // reflection but never use it don't fail by eagerly trying to look up members synthesized
    // by the Kotlin compiler for when using default values and the DefaultConstructorMarker
    // which are not available.
    val localConstructor = this.constructorRef ?:
        MessageActionEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, MessageActionEvent.Action::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // id and eventType may be null here, and the constructor ignores them because their mask bits
    // are set; missing required fields still throw missingProperty.
    return localConstructor.newInstance(
        appId ?: throw Util.missingProperty("appId", "appId", reader),
        appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
        version ?: throw Util.missingProperty("version", "version", reader),
        messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        action ?: throw Util.missingProperty("action", "action", reader),
        id,
        eventType,
        mask,
        null
    )
  }

  /**
   * A null top-level value is rejected; callers must wrap the adapter with nullSafe() to write
   * nulls.
   */
  override fun toJson(writer: JsonWriter, value_: MessageActionEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // id is written too, so reading this output back yields the same id instead of a fresh UUID.
    writer.beginObject()
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("appUserId")
    stringAdapter.toJson(writer, value_.appUserId)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("messageId")
    stringAdapter.toJson(writer, value_.messageId)
    writer.name("action")
    actionAdapter.toJson(writer, value_.action)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("eventType")
    stringAdapter.toJson(writer, value_.eventType)
    writer.endObject()
  }

  /**
   * The text only identifies the adapter and its target type and has no effect on conversion.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MessageActionEvent").append(')')
    }
}
