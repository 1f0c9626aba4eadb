/*
 * Backs a profile edit form: it holds the profile being edited, exposes its fields as display
 * text, and tracks whether the edits differ from what was loaded. setProfile records the hash of
 * the loaded profile, and isProfileModified compares the current hash against that record. Field
 * setters swap in modified copies. isFormValid combines the two name checks with a phone-length
 * rule that UserModule can switch off.
 */
package com.renvodex.android.te2.user.viewmodel

import android.content.res.Resources
import android.text.TextUtils

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.te2.core.auth.model.CredentialType

import java.util.Date

class EditProfileViewModel(private val resources: Resources) {
    private var profile: UserProfile
    private var originalHashCode: Int

    init {
        this.profile = UserProfile()
        this.originalHashCode = profile.hashCode()
    }

    // Support methods to read/write data from/to the View

    val maskedDisplayPassword: CharSequence
        get() = resources.getString(R.string.te2_user_masked_password)

    // First Name Input
    val firstName: CharSequence
        get() = profile.firstName.orEmpty()

    fun setFirstName(firstName: String?) {
        profile = profile.copy(firstName = firstName?.trim { it <= ' ' })
    }

    // Last Name Input
    val lastName: CharSequence
        get() = profile.lastName.orEmpty()

    fun setLastName(lastName: String?) {
        profile = profile.copy(lastName = lastName?.trim { it <= ' ' })
    }

    val email: CharSequence
        get() = profile.email.orEmpty()

    // Phone Input
    val phone: String
        get() = profile.phone.orEmpty()

    fun setPhone(value: String) {
        profile = profile.copy(phone = value)
    }

    // Other Data
    val dob: String
        get() {
            // Returns blank when the profile has no birth date or the date cannot be parsed as
            // yyyy-MM-dd. Otherwise the date is reformatted for the device locale.
            val dateString = profile.dateOfBirth ?: return ""
            val date = ApiDateUtils.apiFormattedDateStringToDate(dateString)
            return date?.let {
                ApiDateUtils.convertToDisplayFormat(it)
            } ?: ""
        }

    fun setProfile(profile: UserProfile?) {
        this.profile = profile ?: UserProfile()
        // Taking a new baseline hash here means isProfileModified is false right after a profile
        // is loaded. A null argument resets the form to an empty profile.
        originalHashCode = this.profile.hashCode()
    }

    // Input Validation
    fun hasValidFields(): Boolean {
        return isValidFirstName && isValidLastName
    }


    val customerServicePhoneNumber: String
        get() = if (UserModule.getInstance().getVenueCustomerServicePhoneNumber().isEmpty() && UserModule.getInstance().isSkiResort) {
            resources.getString(R.string.skiDefaultPhoneNumber)
        } else
                UserModule.getInstance().getVenueCustomerServicePhoneNumber()

    fun isProfileModified(): Boolean {
        // UserProfile offers copy as a data class, so its hash follows field values. Setting a
        // field back to its loaded value makes this false again.
        return profile.hashCode() != originalHashCode
    }

    //Error strings
    fun getFirstNameErrorText(): CharSequence {
        return resources.getString(R.string.te2_user_error_required_first_name)
    }

    fun getLastNameErrorText(): CharSequence {
        return resources.getString(R.string.te2_user_error_required_last_name)
    }

    val isValidFirstName: Boolean
        get() = !TextUtils.isEmpty(profile.firstName)

    val isValidLastName: Boolean
        get() = !TextUtils.isEmpty(profile.lastName)

    val isValidPhoneNumber: Boolean
        get() = if (UserModule.getInstance().isPhoneNumberForUserRequired())
            /**
             * Counts raw characters, formatting included, so "(312) 555-0100" has 14 characters
             * and passes.
             */
            phone.length in 10..15
        else true

    val userProfile: UserProfile
        get() = profile


    val isFormValid: Boolean
        get() = isValidFirstName && isValidLastName && isValidPhoneNumber

    /**
     * The credential type is compared to the enum name without regard to case, and a null type
     * counts as empty.
     */
    val isSignInWithFB: Boolean
        get() = CredentialType.FACEBOOK.name.equals(profile.credentialType.orEmpty(), true)

}
