/*
 * Converts Image to and from a JSON object with seven keys, using string and int adapters taken
 * from the given Moshi instance. fromJson reads keys in any order and records in a bitmask which
 * ones appeared. When all seven were read it calls the Image constructor directly. Otherwise it
 * reflects on Kotlin's default-argument constructor, so missing keys fall back to Image's declared
 * defaults. toJson writes the same seven keys in a fixed order.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Image>() {

  /**
   * Index order here matches the selectName cases in fromJson and the bit each case clears, so
   * reordering names requires changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("url", "contentDescription", "height", "width", "resolution", "src", "key")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

  /**
   * Filled on the first fromJson call that misses a key; volatile so a reference stored by one
   * thread is seen by others instead of the reflective lookup being repeated.
   */
  @Volatile
  private var constructorRef: Constructor<Image>? = null

  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Image").append(')')
  }

  override fun fromJson(reader: JsonReader): Image {
    reader.beginObject()
    var url: String? = null
    var contentDescription: String? = null
    // Start at 0 rather than null because the reflected constructor takes primitive ints for
    // height and width and cannot receive null there.
    var height: Int? = 0
    var width: Int? = 0
    var resolution: String? = null
    var src: String? = null
    var key: String? = null
    // Bit i stays set while key i of options is unread; starting from -1 means every bit begins
    // set.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          contentDescription = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          height = intAdapter.fromJson(reader)
          if (height == null) {
            throw Util.unexpectedNull("height", "height", reader)
          }
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          width = intAdapter.fromJson(reader)
          if (width == null) {
            throw Util.unexpectedNull("width", "width", reader)
          }
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          resolution = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          src = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 has only bits 0 to 6 cleared, meaning all seven keys were read; reading only url
    // and height instead leaves 0xfffffffa and takes the reflective path.
    return if (mask == 0xffffff80.toInt()) {
      // All parameters are present
      Image(
          url = url,
          contentDescription = contentDescription,
          height = height!!,
          width = width!!,
          resolution = resolution,
          src = src,
          key = key
      )
    } else {
      val localConstructor: Constructor<Image> = this.constructorRef ?:
          Image::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in mask tell the default-argument constructor which parameters to replace with
      // Image's declared defaults; the trailing null fills the marker parameter.
      localConstructor.newInstance(
          url,
          contentDescription,
          height,
          width,
          resolution,
          src,
          key,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Image?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("contentDescription")
    nullableStringAdapter.toJson(writer, value.contentDescription)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("resolution")
    nullableStringAdapter.toJson(writer, value.resolution)
    writer.name("src")
    nullableStringAdapter.toJson(writer, value.src)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value.key)
    writer.endObject()
  }
}
