package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All five constructor parameters have defaults. Only linkId rejects an explicit JSON null; the
 * string fields accept it.
 */
class MessageActionJsonAdapter(moshi: Moshi) : JsonAdapter<MessageAction>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "label", "target",
      "linkId", "appNav")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "action")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "linkId")

  @Volatile
  private var constructorRef: Constructor<MessageAction>? = null

  override fun fromJson(reader: JsonReader): MessageAction {
    var action: String? = null
    var label: String? = null
    var target: String? = null
    // This is only a placeholder; when linkId is absent its mask bit stays set and the constructor
    // default is used instead.
    var linkId: Int? = 0
    var appNav: String? = null
    reader.beginObject()
    // Bits 0 to 4 map to action, label, target, linkId and appNav; a cleared bit means the value
    // came from JSON.
    var mask = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          action = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          target = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          linkId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linkId", "linkId",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          appNav = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 means all five keys were present, even if some were null, so no default is
    // needed.
    if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor
      return MessageAction(
          action = action,
          label = label,
          target = target,
          linkId = linkId!!,
          appNav = appNav)
    }
    // Reflective access to the Kotlin primary constructor which declares default values and
    // marker.
    // Make the implementation lazy so consumers which configure a Moshi Builder without Kotlin
    // reflection but never use it don't fail by eagerly trying to look up members synthesized
    // by the Kotlin compiler for when using default values and the DefaultConstructorMarker
    // which are not available.
    val localConstructor = this.constructorRef ?:
        MessageAction::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // For {"label":"x"} the mask is 0xfffffffd, so every parameter except label takes its default.
    return localConstructor.newInstance(
        action,
        label,
        target,
        linkId,
        appNav,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: MessageAction?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    nullableStringAdapter.toJson(writer, value_.action)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("target")
    nullableStringAdapter.toJson(writer, value_.target)
    writer.name("linkId")
    intAdapter.toJson(writer, value_.linkId)
    writer.name("appNav")
    nullableStringAdapter.toJson(writer, value_.appNav)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MessageAction").append(')')
    }
}
