/*
 * Holds an editable copy of a user profile for form screens and checks each field against patterns
 * loaded from resources or a fixed phone pattern. Each setter replaces the profile with a modified
 * copy. Every isValid check reads back through the userProfile getter, so validation sees the
 * latest edits. hasValidFields combines all six checks, and subclasses may override it.
 */
package com.renvodex.android.te2.user.viewmodel

import android.content.res.Resources
import android.text.TextUtils
import android.text.TextWatcher

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.model.UserProfile
import com.renvodex.android.te2.user.util.DateUtils
import com.renvodex.android.te2.user.util.PhoneNumberTextWatcher

import java.util.regex.Pattern

open class BaseFormViewModel(userProfile: UserProfile, val resources: Resources) : FormViewModel {
    private var userProfileBuilder: UserProfile
    override var password: String? = null
    override val phoneNumberTextWatcher: TextWatcher = PhoneNumberTextWatcher()
    private val emailPattern: Pattern
    private val phoneNumberPattern: Pattern
    private val passwordPattern: Pattern
    private val birthdayFormat: String
    private var hasMadeProfileChanges = false

    init {
        this.userProfileBuilder = userProfile
        val regexEmail = resources.getString(R.string.sign_up_valid_email_regex)
        emailPattern = Pattern.compile(regexEmail, Pattern.CASE_INSENSITIVE)
        phoneNumberPattern = Pattern.compile(REGEX_PHONE_NUMBER)
        passwordPattern = Pattern.compile(resources.getString(R.string.te2_user_password_regex))
        this.userProfileBuilder = userProfile
        birthdayFormat = resources.getString(R.string.user_birthday_display_format)
    }


    /**
     * Every read clears hasMadeProfileChanges, including the reads made by each validation
     * property.
     */
    override val userProfile: UserProfile
        get() {
            hasMadeProfileChanges = false
            return userProfileBuilder
        }

    fun setUserProfile(userProfile: UserProfile) {
        this.userProfileBuilder = userProfile
    }

    override fun setEmail(email: String?) {
        hasMadeProfileChanges = true
        userProfileBuilder = userProfileBuilder.copy(email = email)
    }

    override fun setFirstName(firstName: String?) {
        hasMadeProfileChanges = true
        // Trimming with it <= ' ' strips spaces and control characters from both ends, so "  Ann "
        // is stored as "Ann". A null value stays null.
        userProfileBuilder = userProfileBuilder.copy(firstName = firstName?.trim { it <= ' ' })
    }

    override fun setLastName(lastName: String?) {
        hasMadeProfileChanges = true
        userProfileBuilder = userProfileBuilder.copy(lastName = lastName?.trim { it <= ' ' })
    }

    override fun setPhoneNumber(phoneNumber: String?) {
        hasMadeProfileChanges = true
        userProfileBuilder = userProfileBuilder.copy(phone = phoneNumber)
    }

    override fun setBirthday(monthOfYear: Int?, dayOfMonth: Int?) {
        hasMadeProfileChanges = true
        userProfileBuilder = userProfileBuilder.copy(birthMonth = monthOfYear, birthDayOfMonth = dayOfMonth)
    }

    override fun setFavoriteStoreId(favoriteStoreId: String?) {
        hasMadeProfileChanges = true
        userProfileBuilder = userProfileBuilder.copy(favoriteStoreId = favoriteStoreId)
    }

    override val isValidEmail: Boolean
        get() = !TextUtils.isEmpty(userProfile.email) && emailPattern.matcher(userProfile.email).matches()

    override val isValidFirstName: Boolean
        get() = !TextUtils.isEmpty(userProfile.firstName)

    override val isValidLastName: Boolean
        get() = !TextUtils.isEmpty(userProfile.lastName)

    /**
     * A null or empty password fails before the pattern runs. The password is kept only in this
     * field and is not copied into the profile.
     */
    override val isValidPassword: Boolean
        get() = password != null && !TextUtils.isEmpty(password) && passwordPattern.matcher(password).matches()

    override val isValidBirthday: Boolean
        get() {
            val month = userProfile.birthMonth
            val day = userProfile.birthDayOfMonth
            return if (month == null || day == null) {
                false
            }
            else month in 1..12 && day > 0 && day <= DateUtils.getDaysInMonth(month - 1)
        }

    override val isValidPhoneNumber: Boolean
        get() = userProfile.phone != null && (TextUtils.isEmpty(userProfile.phone) || phoneNumberPattern.matcher(userProfile.phone).matches())

    override val formattedBirthday: String?
        get() {
            val month = userProfile.birthMonth ?: return null
            val day = userProfile.birthDayOfMonth ?: return null
            // The format resource receives the month first and the day second. Null is returned if
            // either part is missing.
            return String.format(birthdayFormat, month, day)
        }

    open fun hasValidFields(): Boolean {
        return isValidEmail && isValidPassword && isValidFirstName && isValidLastName && isValidBirthday && isValidPhoneNumber
    }

    companion object {
        private const val REGEX_PHONE_NUMBER = "^\\(\\d{3}\\) \\d{3}-\\d{4}$"
    }
}
