/*
 * Holds one usage record whose fields are all nullable. @JsonClass(generateAdapter = true) makes
 * Moshi use UsagesJsonAdapter, whose keys match the @Json names here.
 */
package io.te2.qsmart.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Usages(
  @Json(name = "usageId") val usageId: String?,
  @Json(name = "usageTimestamp") val usageTimestamp: Date?,
  @Json(name = "deviceId") val deviceId: Long?,
  @Json(name = "agentId") val agentId: Long?,
  @Json(name = "accessPointId") val accessPointId: Long?,
  @Json(name = "status") val status: String?
)
