/*
 * Setters take the user's nullable entries and the isValid flags report each field's check;
 * birthdays have a month and day but no year. userProfile reads the form as a UserProfile, which
 * has no password field, so password is held apart.
 */
package com.renvodex.android.te2.user.viewmodel

import android.text.TextWatcher
import com.renvodex.android.te2.user.model.UserProfile

/**
 * A profile form's values and their checks.
 */
interface FormViewModel {
    var password: String?
    val phoneNumberTextWatcher: TextWatcher
    val userProfile: UserProfile
    fun setEmail(email: String?)
    fun setFirstName(firstName: String?)
    fun setLastName(lastName: String?)
    fun setPhoneNumber(phoneNumber: String?)
    fun setBirthday(monthOfYear: Int?, dayOfMonth: Int?)
    fun setFavoriteStoreId(favoriteStoreId: String?)
    val isValidEmail: Boolean
    val isValidFirstName: Boolean
    val isValidLastName: Boolean
    val isValidPassword: Boolean
    val isValidBirthday: Boolean
    val isValidPhoneNumber: Boolean
    val formattedBirthday: String?
}
