/*
 * Maps user data between the API's JSON models, the module's UserProfile and the core User.
 * Reading goes from MeResponse to UserProfile and optionally on to User. Writing goes from
 * UserProfile to UpdateUserRequest, which CreateAccountRequest also embeds as its profile. The
 * Function variants wrap the plain mappers so they can be passed to RxJava operators such as map,
 * and no mapper keeps state between calls.
 */
package com.renvodex.android.te2.user.transform

import com.renvodex.android.te2.user.api.json.model.CredentialType
import com.renvodex.android.te2.user.api.json.model.request.CreateAccountRequest
import com.renvodex.android.te2.user.api.json.model.request.UpdateUserRequest
import com.renvodex.android.te2.user.api.json.model.request.ValidateAccountRequest
import com.renvodex.android.te2.user.api.json.model.response.MeResponse
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.model.User

import io.reactivex.functions.Function

internal object Transforms {

    /**
     * A null profile yields a UserProfile with every profile field null, while credentialType is
     * still taken from the response itself. Birth month and day are turned into Int here and back
     * into String in userProfileToUpdateUserRequest.
     */
    fun meResponseToUserProfile(meResponse: MeResponse): UserProfile =
            with(meResponse.profile) {
                UserProfile(
                        uuid = this?.uuid?.value,
                        firstName = this?.firstName?.value,
                        lastName = this?.lastName?.value,
                        email = this?.email?.value,
                        birthMonth = this?.birthMonth?.value?.toInt(),
                        birthDayOfMonth = this?.birthDayOfMonth?.value?.toInt(),
                        phone = this?.phoneNumber?.value,
                        favoriteStoreId = this?.favoriteStoreId?.value,
                        credentialType = meResponse.credentialType,
                        dateOfBirth = this?.dateOfBirth?.value
                )
            }

    fun profileResponseToUserProfile(): Function<MeResponse, UserProfile> = Function { meResponse ->
        meResponseToUserProfile(meResponse)
    }

    /**
     * Copies only email, names, uuid and favorite store; phone, birth fields, credential type and
     * date of birth do not reach the User.
     */
    fun userProfileToUser(userProfile: UserProfile): User =
            User().apply {
                email = userProfile.email
                firstName = userProfile.firstName
                lastName = userProfile.lastName
                uuid = userProfile.uuid
                favoriteStoreId = userProfile.favoriteStoreId
            }

    fun userProfileToUser(): Function<UserProfile, User> = Function {
        userProfileToUser(userProfile = it)
    }

    fun otpToValidateAccountRequest(otp: String): ValidateAccountRequest {
        val payload = ValidateAccountRequest()
        payload.otp = otp
        return payload
    }

    /**
     * The email doubles as the account id and the password is sent as the credential with type
     * CREDENTIAL; dateOfBirth is set both here at the top level and inside the nested profile.
     */
    fun userProfileToAccountRequest(userProfile: UserProfile, password: String): CreateAccountRequest {
        val payload = CreateAccountRequest()
        payload.accountId = userProfile.email
        payload.credential = password
        payload.credentialType = CredentialType.CREDENTIAL
        payload.profile = userProfileToUpdateUserRequest(userProfile)
        payload.dateOfBirth = userProfile.dateOfBirth

        return payload
    }

    fun userProfileToUpdateUserRequest(userProfile: UserProfile): UpdateUserRequest {
        val payload = UpdateUserRequest()
        payload.firstName = userProfile.firstName
        payload.lastName = userProfile.lastName
        payload.email = userProfile.email
        // Birth fields are written only when present, as plain decimal strings, so 7 becomes "7";
        // a null leaves the request field untouched.
        userProfile.birthMonth?.let {
            payload.birthMonth = it.toString()
        }
        userProfile.birthDayOfMonth?.let {
            payload.birthDayOfMonth = it.toString()
        }
        if (!userProfile.phone.isNullOrEmpty()) {
            payload.phoneNumber = userProfile.phone
        }
        payload.favoriteStoreId = userProfile.favoriteStoreId
        payload.optInMarketing = userProfile.emailOptIn
        payload.phoneNumber = userProfile.phone
        payload.dateOfBirth = userProfile.dateOfBirth

        return payload
    }
}
