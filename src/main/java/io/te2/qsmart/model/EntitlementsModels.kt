/*
 * Holds the shapes of two service answers: the account's entitlements, with their type info and
 * usages, and an app user's tags. The user-tag classes use Moshi codegen. Every field in them is
 * nullable, so a missing or null JSON field becomes null instead of failing the parse.
 */
package io.te2.qsmart.model

import com.renvodex.te2.core.model.Image
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * One fast-track entitlement of the account, as the entitlements service sends it.
 */
data class Entitlements(
    val id: String,
    val entitlementId: String,
    val status: String,
    val startDateTime: Date?,
    val endDateTime: Date?,
    val lastUsed: Date?,
    val validAt: List<String>?,
    val typeInfo: TypeInfo,
    val usages: List<Usages>?
)

/**
 * The whole entitlements answer wraps the list in a single field.
 */
data class EntitlementsList(
    val entitlements: List<Entitlements>
)

data class TypeInfo(
    val name: String?,
    val description: String?,
    val color: String?,
    val image: Image?
)

@JsonClass(generateAdapter = true)
data class UserTagsResponse(
    val extension: ExtensionUserTag?,
    val id: String?,
    val locale: String?,
    val appUserIds: List<String?>?,
    val tagMap: Map<String, List<UserTag?>?>?,
    val externalIds: Any?,
    val version: Long?,
    val tags: List<UserTag?>?
)

/**
 * Date fields need a Date adapter on the Moshi instance that reads them; the user tags client
 * registers an RFC 3339 one.
 */
@JsonClass(generateAdapter = true)
data class UserTag(
    val key: String?,
    val value: String?,
    val expirationTimestamp: Date?,
    val lastChanged: Date?,
    val default: Boolean?
)

@JsonClass(generateAdapter = true)
data class ExtensionUserTag(
    val multiTenantUser: MultiTenantUser?
)

@JsonClass(generateAdapter = true)
data class MultiTenantUser(
    val userType: String?,
    val organizationName: String?,
    val email: String?,
    val multiTenantUserDetails: Any?
)
