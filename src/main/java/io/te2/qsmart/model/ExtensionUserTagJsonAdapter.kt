/*
 * Converts ExtensionUserTag to and from a JSON object whose only recognized key is
 * MultiTenantUser, which is capitalized differently from the Kotlin property. The nested value
 * goes to a Moshi adapter for MultiTenantUser. Unlike the entitlements list, a missing key or a
 * JSON null is accepted and leaves multiTenantUser null.
 */
package io.te2.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ExtensionUserTagJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExtensionUserTag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("MultiTenantUser")

  private val nullableMultiTenantUserAdapter: JsonAdapter<MultiTenantUser?> =
      moshi.adapter(MultiTenantUser::class.java, emptySet(), "multiTenantUser")

  public override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("ExtensionUserTag").append(')')
  }

  public override fun fromJson(reader: JsonReader): ExtensionUserTag {
    var multiTenantUser: MultiTenantUser? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the MultiTenantUser key is repeated, only the last value is kept.
        0 -> multiTenantUser = nullableMultiTenantUserAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ExtensionUserTag(
        multiTenantUser = multiTenantUser
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ExtensionUserTag?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is always written, so with a null property, whether it appears depends on the
    // writer's serializeNulls setting.
    writer.name("MultiTenantUser")
    nullableMultiTenantUserAdapter.toJson(writer, value_.multiTenantUser)
    writer.endObject()
  }
}
