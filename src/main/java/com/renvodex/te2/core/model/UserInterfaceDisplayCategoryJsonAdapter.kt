/*
 * Moshi adapter that maps the nine UserInterfaceDisplayCategory properties to JSON keys of the
 * same names. fromJson reads keys in any order into local variables, rejects explicit nulls except
 * for the three nullable strings, and clears one mask bit per key seen. With all nine present it
 * calls the primary constructor; otherwise it calls the synthetic defaults constructor so missing
 * properties get the class's defaults. That constructor is looked up once and cached in
 * constructorRef, and toJson writes every key in declaration order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInterfaceDisplayCategoryJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserInterfaceDisplayCategory>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "label", "poiDetailTitle", "statusClosedMessage", "parent",
      "displayOrder", "icons", "activeIcons", "poi")

  /**
   * Shared by id and parent; a JSON null for either is rejected in fromJson rather than passed
   * through.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "label")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "displayOrder")

  private val listOfImageAdapter: JsonAdapter<List<Image>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(),
      "icons")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "poi")

  @Volatile
  private var constructorRef: Constructor<UserInterfaceDisplayCategory>? = null

  override fun toString(): String {
    val result = StringBuilder(50)
    result.append("GeneratedJsonAdapter(")
    result.append("UserInterfaceDisplayCategory")
    result.append(')')
    return result.toString()
  }

  override fun fromJson(reader: JsonReader): UserInterfaceDisplayCategory {
    var id: String? = null
    var label: String? = null
    var poiDetailTitle: String? = null
    var statusClosedMessage: String? = null
    var parent: String? = null
    // Holds 0 only as a placeholder for the primitive parameter; when displayOrder is absent its
    // mask bit stays set and the constructor's own default is used instead.
    var displayOrder: Int = 0
    var icons: List<Image>? = null
    var activeIcons: List<Image>? = null
    var poi: List<String>? = null
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and (1.inv())
        }
        1 -> {
          // An explicit JSON null is accepted here and still clears the bit, so the property ends
          // up null rather than taking a default.
          label = nullableStringAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        2 -> {
          poiDetailTitle = nullableStringAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        3 -> {
          statusClosedMessage = nullableStringAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }
        4 -> {
          parent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parent", "parent",
              reader)
          mask = mask and (0x10.inv())
        }
        5 -> {
          val temp_displayOrder: Int = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("displayOrder", "displayOrder", reader)
          displayOrder = temp_displayOrder
          mask = mask and (0x20.inv())
        }
        6 -> {
          icons = listOfImageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icons", "icons",
              reader)
          mask = mask and (0x40.inv())
        }
        7 -> {
          activeIcons = listOfImageAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("activeIcons", "activeIcons", reader)
          mask = mask and (0x80.inv())
        }
        8 -> {
          poi = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("poi", "poi",
              reader)
          mask = mask and (0x100.inv())
        }
        -1 -> {
          //Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all nine bits, 0x1 through 0x100, leaves exactly 0xfffffe00, so every local holds a
    // value that was read and id and parent cannot be null at the casts.
    if (mask == 0xfffffe00.toInt()) {
      return UserInterfaceDisplayCategory(id as String, label, poiDetailTitle, statusClosedMessage,
          parent as String, displayOrder, icons as List<Image>, activeIcons as List<Image>,
          poi as List<String>)
    }
    val localConstructor: Constructor<UserInterfaceDisplayCategory>? = this.constructorRef
    // The parameter list mirrors the primary constructor, followed by the mask and the marker. For
    // example, JSON with only "id" and "displayOrder" leaves every bit set except 0x1 and 0x20, so
    // parent becomes "", the three lists become empty and the nullable strings become null.
    return (localConstructor ?: UserInterfaceDisplayCategory::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }).newInstance(id, label, poiDetailTitle, statusClosedMessage, parent, displayOrder, icons,
        activeIcons, poi, mask, null)
  }

  /**
   * Writes all nine keys even when values are defaults; the nullable strings go through
   * nullableStringAdapter, so a null label is handed to the writer as null.
   */
  override fun toJson(writer: JsonWriter, value_: UserInterfaceDisplayCategory?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("poiDetailTitle")
    nullableStringAdapter.toJson(writer, value_.poiDetailTitle)
    writer.name("statusClosedMessage")
    nullableStringAdapter.toJson(writer, value_.statusClosedMessage)
    writer.name("parent")
    stringAdapter.toJson(writer, value_.parent)
    writer.name("displayOrder")
    intAdapter.toJson(writer, value_.displayOrder)
    writer.name("icons")
    listOfImageAdapter.toJson(writer, value_.icons)
    writer.name("activeIcons")
    listOfImageAdapter.toJson(writer, value_.activeIcons)
    writer.name("poi")
    listOfStringAdapter.toJson(writer, value_.poi)
    writer.endObject()
  }
}
