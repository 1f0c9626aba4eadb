/*
 * Converts MessageLinkTappedEvent objects to and from JSON objects through Moshi. fromJson reads
 * each known key into a local, using one shared String adapter for eight fields and a nullable
 * Message adapter for message. It then builds the event through the primary constructor, or
 * through a reflected default-argument constructor cached in constructorRef when id or eventType
 * was absent. toJson writes the same nine names in a fixed order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi.JsonAdapter] for [MessageLinkTappedEvent].
 */
public class MessageLinkTappedEventJsonAdapter(moshi: Moshi) : JsonAdapter<MessageLinkTappedEvent>() {
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("MessageLinkTappedEvent").append(')')
  }

  /**
   * selectName returns a name's position in this list, or -1 for an unlisted name, so the when
   * branches in fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appId", "appUserId", "version", "messageId",
      "linkType", "linkId", "id", "eventType", "message")

  /**
   * This adapter is non-null, so a JSON null for any string field reaches the ?: throw in
   * fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

  private val nullableMessageAdapter: JsonAdapter<Message?> = moshi.adapter(Message::class.java, emptySet(),
      "message")

  public override fun fromJson(reader: JsonReader): MessageLinkTappedEvent {
    var appId: String? = null
    var appUserId: String? = null
    var version: String? = null
    var messageId: String? = null
    var linkType: String? = null
    var linkId: String? = null
    var id: String? = null
    var eventType: String? = null
    var message: Message? = null
    // This flag separates an absent message key from an explicit null. Only a present key
    // overwrites the value the constructor gave message.
    var message_set: Boolean = false
    // All bits start set. Reading id clears bit 6 and reading eventType clears bit 7. A bit left
    // set marks a parameter that takes its declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> appId = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("appId", "appId", reader)
        1 -> appUserId = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("appUserId", "appUserId", reader)
        2 -> version = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("version", "version", reader)
        3 -> messageId = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("messageId", "messageId", reader)
        4 -> linkType = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("linkType", "linkType", reader)
        5 -> linkId = stringAdapter.fromJson(reader) ?:
          throw Util.unexpectedNull("linkId", "linkId", reader)
        6 -> {
          id = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          eventType = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("eventType", "eventType", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          message = nullableMessageAdapter.fromJson(reader)
          message_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff3f is every bit except 6 and 7, so this matches only when both id and eventType were
    // read, and the casts below cannot meet null.
    if (mask0 == 0xffffff3f.toInt()) {
      return MessageLinkTappedEvent(
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        appUserId = appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        linkType = linkType ?: throw Util.missingProperty("linkType", "linkType", reader),
        linkId = linkId ?: throw Util.missingProperty("linkId", "linkId", reader),
        id = id as String,
        eventType = eventType as String
      ).apply {
        // message is assigned after construction. When the key was missing, the property keeps its
        // own initial value.
        this.message = if (message_set) {
          message
        } else {
          this.message
        }
      }
    } else {
      // The reflective lookup runs only on the first call that needs defaults. Concurrent first
      // calls may each look it up before one of them stores it.
      val localConstructorRef = this.constructorRef
          ?: MessageLinkTappedEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // A missing required field throws missingProperty before construction. mask0 tells the
      // constructor which slots to default. For example, when id is missing, mask0 is 0xffffff7f
      // and bit 6 is still set, so id takes its default.
      val localInstance = localConstructorRef.newInstance(
          appId ?: throw Util.missingProperty("appId", "appId", reader),
          appUserId ?: throw Util.missingProperty("appUserId", "appUserId", reader),
          version ?: throw Util.missingProperty("version", "version", reader),
          messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
          linkType ?: throw Util.missingProperty("linkType", "linkType", reader),
          linkId ?: throw Util.missingProperty("linkId", "linkId", reader),
          id,
          eventType,
          mask0,
          null)
      return localInstance.apply {
        this.message = if (message_set) {
          message
        } else {
          this.message
        }
      }
    }
  }

  @Volatile
  private var constructorRef: Constructor<MessageLinkTappedEvent>? = null

  public override fun toJson(writer: JsonWriter, value_: MessageLinkTappedEvent?): Unit {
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
    writer.name("messageId")
    stringAdapter.toJson(writer, value_.messageId)
    writer.name("linkType")
    stringAdapter.toJson(writer, value_.linkType)
    writer.name("linkId")
    stringAdapter.toJson(writer, value_.linkId)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("eventType")
    stringAdapter.toJson(writer, value_.eventType)
    // The message name is written for every value, and a null property is handed to the nullable
    // adapter rather than skipped here.
    writer.name("message")
    nullableMessageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
