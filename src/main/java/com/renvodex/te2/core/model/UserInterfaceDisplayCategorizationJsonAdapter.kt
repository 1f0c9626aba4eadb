/*
 * Moshi adapter that turns UserInterfaceDisplayCategorization into a JSON object with the keys
 * "categories" and "poi", and reads it back. Each list is handled by a list adapter taken from the
 * Moshi instance at construction. fromJson reads the keys in any order, skips unknown ones and
 * records in a bitmask which keys it saw. When both keys were seen it calls the two-argument
 * constructor directly; otherwise it builds the object through Kotlin's synthetic defaults
 * constructor, found by reflection and cached in constructorRef.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInterfaceDisplayCategorizationJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserInterfaceDisplayCategorization>() {
  /**
   * Index order matters: selectName returns 0 for "categories" and 1 for "poi", matching the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("categories", "poi")

  private val listOfUserInterfaceDisplayCategoryAdapter:
      JsonAdapter<List<UserInterfaceDisplayCategory>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UserInterfaceDisplayCategory::class.java), emptySet(), "categories")

  private val listOfPointOfInterestResultAdapter:
      JsonAdapter<List<PointOfInterestResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      PointOfInterestResult::class.java), emptySet(), "poi")

  @Volatile
  private var constructorRef: Constructor<UserInterfaceDisplayCategorization>? = null

  override fun toString(): String {
    val result = StringBuilder(56)
    result.append("GeneratedJsonAdapter(")
    result.append("UserInterfaceDisplayCategorization")
    result.append(')')
    return result.toString()
  }

  override fun fromJson(reader: JsonReader): UserInterfaceDisplayCategorization {
    var categories: List<UserInterfaceDisplayCategory>? = null
    var poi: List<PointOfInterestResult>? = null
    // Starts with every bit set, and each key read clears its bit (bit 0 for categories, bit 1 for
    // poi); a bit still set tells the defaults constructor to use the default for that parameter.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          categories = listOfUserInterfaceDisplayCategoryAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("categories", "categories", reader)
          mask = mask and (1.inv())
        }
        1 -> {
          poi = listOfPointOfInterestResultAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("poi", "poi", reader)
          mask = mask and (2.inv())
        }
        -1 -> {
          //Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits cleared gives 0xfffffffc. A body holding only "categories" leaves mask at
    // 0xfffffffe and falls through to the reflective path with poi still null.
    if (mask == 0xfffffffc.toInt()) {
      return UserInterfaceDisplayCategorization(categories as List<UserInterfaceDisplayCategory>, poi as List<PointOfInterestResult>)
    }
    val localConstructor: Constructor<UserInterfaceDisplayCategorization>? = this.constructorRef
    return (localConstructor ?: UserInterfaceDisplayCategorization::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }).newInstance(categories, poi, mask, null)
  }

  override fun toJson(writer: JsonWriter,
      value_: UserInterfaceDisplayCategorization?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories")
    listOfUserInterfaceDisplayCategoryAdapter.toJson(writer, value_.categories)
    writer.name("poi")
    listOfPointOfInterestResultAdapter.toJson(writer, value_.poi)
    writer.endObject()
  }
}
