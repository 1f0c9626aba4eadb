/*
 * Converts MultiTenantUser to and from a JSON object with four optional keys: three strings and a
 * free-form multiTenantUserDetails value. fromJson matches each key by its index in the options
 * table, leaves absent keys null and skips unknown keys. toJson writes all four keys in the same
 * order.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class MultiTenantUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MultiTenantUser>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is userType, 1
   * organizationName, 2 email and 3 multiTenantUserDetails.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userType",
      "organizationName", "email", "multiTenantUserDetails")

  /**
   * This one String adapter serves all three string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userType")

  /**
   * Because this adapter is for Any, the details value is decoded into Moshi's generic structures,
   * such as maps, lists, strings, numbers or booleans.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "multiTenantUserDetails")

  public override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("MultiTenantUser").append(')')
  }

  public override fun fromJson(reader: JsonReader): MultiTenantUser {
    var userType: String? = null
    var organizationName: String? = null
    var email: String? = null
    var multiTenantUserDetails: Any? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userType = nullableStringAdapter.fromJson(reader)
        1 -> organizationName = nullableStringAdapter.fromJson(reader)
        2 -> email = nullableStringAdapter.fromJson(reader)
        3 -> multiTenantUserDetails = nullableAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MultiTenantUser(
        userType = userType,
        organizationName = organizationName,
        email = email,
        multiTenantUserDetails = multiTenantUserDetails
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MultiTenantUser?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userType")
    nullableStringAdapter.toJson(writer, value_.userType)
    writer.name("organizationName")
    nullableStringAdapter.toJson(writer, value_.organizationName)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("multiTenantUserDetails")
    nullableAnyAdapter.toJson(writer, value_.multiTenantUserDetails)
    writer.endObject()
  }
}
