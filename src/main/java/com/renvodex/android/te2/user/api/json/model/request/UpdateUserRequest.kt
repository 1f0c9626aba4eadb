/*
 * Used as the body of updateProfile and updateProfileAsync, and as the profile inside
 * CreateAccountRequest. Moshi serializes it through an adapter it generates, and every field is
 * optional and starts null.
 */
package com.renvodex.android.te2.user.api.json.model.request

import com.squareup.moshi.JsonClass

/**
 * The profile fields sent to the identity service.
 */
@JsonClass(generateAdapter = true)
class UpdateUserRequest {
    var birthDayOfMonth: String? = null
    var birthMonth: String? = null
    var birthYear: String? = null
    var dateOfBirth: String? = null
    var email: String? = null
    var favoriteStoreId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var optInMarketing: Boolean? = null
    var phoneNumber: String? = null
    var picture: String? = null
    var salesCode: String? = null
}
