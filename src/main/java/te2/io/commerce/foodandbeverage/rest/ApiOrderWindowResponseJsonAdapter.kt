/*
 * Reads and writes ApiOrderWindowResponse as a JSON object with Moshi, handing each field to a
 * child adapter built once from the supplied Moshi instance. fromJson collects the fields into
 * locals and tracks in a bit mask which defaulted parameters were seen. It then either calls the
 * constructor directly or calls the defaults constructor by reflection, caching that lookup.
 * toJson writes all six names in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiOrderWindowResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiOrderWindowResponse>() {
  /**
   * The order of names here fixes the indexes selectName returns, so the when branches in fromJson
   * must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ready", "orderingWindows",
      "allOrderingWindows", "placeTimeWithOffsetApplied", "placeTimeOffsetMilliseconds",
      "pickupZones")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "ready")

  /**
   * Shared by orderingWindows and allOrderingWindows, which have the same element type.
   */
  private val nullableListOfApiOrderingWindowsAdapter:
      JsonAdapter<List<ApiOrderingWindows>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ApiOrderingWindows::class.java), emptySet(), "orderingWindows")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "placeTimeWithOffsetApplied")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "placeTimeOffsetMilliseconds")

  private val nullableListOfPickupZonesAdapter:
      JsonAdapter<List<PickupZones>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      PickupZones::class.java), emptySet(), "pickupZones")

  /**
   * Holds the cached defaults constructor; volatile so a lookup made on one thread is seen by
   * others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ApiOrderWindowResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ApiOrderWindowResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): ApiOrderWindowResponse {
    var ready: Boolean? = null
    var orderingWindows: List<ApiOrderingWindows>? = null
    var allOrderingWindows: List<ApiOrderingWindows>? = null
    var placeTimeWithOffsetApplied: String? = null
    var placeTimeOffsetMilliseconds: Long? = null
    var pickupZones: List<PickupZones>? = null

    reader.beginObject()
    // Every bit starts set, and a bit is cleared when the parameter at that position is read. Only
    // positions 0 (ready) and 4 (placeTimeOffsetMilliseconds) have defaults, so only those bits
    // change.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ready = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0001.inv()
        }
        1 -> orderingWindows = nullableListOfApiOrderingWindowsAdapter.fromJson(reader)
        2 -> allOrderingWindows = nullableListOfApiOrderingWindowsAdapter.fromJson(reader)
        3 -> placeTimeWithOffsetApplied = nullableStringAdapter.fromJson(reader)
        4 -> {
          placeTimeOffsetMilliseconds = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0010.inv()
        }
        5 -> pickupZones = nullableListOfPickupZonesAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // 0xFFFF_FFEE is -1 with bits 0 and 4 cleared, meaning both defaulted keys appeared, even if
    // their values were null. E.g. JSON with ready but no placeTimeOffsetMilliseconds leaves mask0
    // at 0xFFFF_FFFE, so the else branch runs and the offset becomes 0L.
    return if (mask0 == 0xFFFF_FFEE.toInt()) {
      // Every parameter with a default value was present, so the primary
      // constructor can be invoked directly.
      @Suppress("UNCHECKED_CAST")
      ApiOrderWindowResponse(
        ready = ready,
        orderingWindows = orderingWindows,
        allOrderingWindows = allOrderingWindows,
        placeTimeWithOffsetApplied = placeTimeWithOffsetApplied,
        placeTimeOffsetMilliseconds = placeTimeOffsetMilliseconds,
        pickupZones = pickupZones
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor = this.constructorRef ?:
          ApiOrderWindowResponse::class.java.getDeclaredConstructor(java.lang.Boolean::class.java,
          List::class.java, List::class.java, String::class.java, java.lang.Long::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The mask tells this constructor which arguments to replace with their defaults, and the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(ready,
          orderingWindows,
          allOrderingWindows,
          placeTimeWithOffsetApplied,
          placeTimeOffsetMilliseconds,
          pickupZones,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiOrderWindowResponse?) {
    if (value_ == null) {
      // A null response is rejected here rather than written as JSON null, so callers that must
      // write null need the nullSafe() wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ready")
    nullableBooleanAdapter.toJson(writer, value_.ready)
    writer.name("orderingWindows")
    nullableListOfApiOrderingWindowsAdapter.toJson(writer, value_.orderingWindows)
    writer.name("allOrderingWindows")
    nullableListOfApiOrderingWindowsAdapter.toJson(writer, value_.allOrderingWindows)
    writer.name("placeTimeWithOffsetApplied")
    nullableStringAdapter.toJson(writer, value_.placeTimeWithOffsetApplied)
    writer.name("placeTimeOffsetMilliseconds")
    nullableLongAdapter.toJson(writer, value_.placeTimeOffsetMilliseconds)
    writer.name("pickupZones")
    nullableListOfPickupZonesAdapter.toJson(writer, value_.pickupZones)
    writer.endObject()
  }
}
