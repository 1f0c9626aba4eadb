/*
 * Reads and writes Wind objects as JSON objects with the keys mph, kph and direction. Reading
 * fills three local slots and builds the Wind only once the object has ended, so key order in the
 * input does not matter. Writing always emits all three keys, with null speeds written through the
 * nullable float adapter.
 */
package te2.io.home.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class WindJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Wind>() {
  /**
   * The index selectName returns follows this order, so mph is 0, kph 1 and direction 2, matching
   * the when branches below.
   */
  private val options: Options = Options.of("mph", "kph", "direction")

  /**
   * The boxed Float type lets a JSON null decode to a null speed instead of failing.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "mph")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "direction")

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Wind").append(')') }

  override fun fromJson(reader: JsonReader): Wind {
    var mph: Float? = null
    var kph: Float? = null
    var direction: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> mph = nullableFloatAdapter.fromJson(reader)
        1 -> kph = nullableFloatAdapter.fromJson(reader)
        // A literal null direction fails at once, even though later keys are still unread.
        2 -> direction = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction",
            "direction", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys outside the three known names are consumed and ignored, so extra fields never
          // break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return Wind(
        mph = mph,
        kph = kph,
        direction = direction ?: throw Util.missingProperty("direction", "direction", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: Wind?) {
    // A null Wind is rejected; callers wanting null output must use the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("mph")
    nullableFloatAdapter.toJson(writer, value_.mph)
    writer.name("kph")
    nullableFloatAdapter.toJson(writer, value_.kph)
    writer.name("direction")
    stringAdapter.toJson(writer, value_.direction)
    writer.endObject()
  }
}
