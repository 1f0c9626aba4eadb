/*
 * Keeps sign-up form state and rules. setSelectedDate writes the chosen birth date to two LiveData
 * values at once, a Date and its display text; validation and API formatting read the Date back.
 * It also gives date-picker bounds relative to now, asks UserModule whether to show preferences,
 * and maps venue id prefixes to labels.
 */
package com.renvodex.android.te2.user.fragment.signup

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.viewmodel.ApiDateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SignUpViewModel : ViewModel() {

    companion object {
        /**
         * Both are day offsets added to today: -120 * 365 gives -43800 days.
         */
        const val ONE_HUNDRED_TWENTY_YEARS_BACK = -120 * 365
        const val THIRTEEN_YEARS_BACK = -4748
    }

    private val _selectedDateOfBirth: MutableLiveData<Date> = MutableLiveData()
    private val _selectedDateOfBirthString: MutableLiveData<String> = MutableLiveData<String>()
    val selectedDateOfBirth: LiveData<Date> = _selectedDateOfBirth
    val selectedDateOfBirthString: LiveData<String> = _selectedDateOfBirthString


    /**
     * Checks that the phone number is between 10 and 15 characters long, ex: 1234567890
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Bounds are inclusive: 9 characters fail and 15 pass; the characters themselves are not
        // checked.
        return phoneNumber.length in 10..15
    }

    fun isValidDateOfBirth(): Boolean {
        return selectedDateOfBirth.value != null
    }

    /**
     * With no date set, the !! throws and the catch returns an empty string.
     */
    fun formattedDateOfBirthToApi(): String {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            dateFormat.format(selectedDateOfBirth.value!!)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * False when preferences are disabled in config; otherwise multi-venue checks customer
     * preferences and single-venue checks the configured venue's.
     */
    suspend fun shouldShowUserPreferences(isMultiVenue: Boolean): Boolean {
        return when (UserModule.getInstance().userModuleConfigRepositoryBridge.isUserPreferencesEnabled()) {
            true -> when (isMultiVenue) {
                true -> UserModule.getInstance().getUserModuleAppRepositoryBridge().customerPreferencesExist()
                false -> UserModule.getInstance().getUserModuleAppRepositoryBridge().venuePreferencesExist(
                    UserModule.getInstance().baseModuleConfig.venueId)
            }
            false -> false
        }
    }

    /**
     * Recomputed from the current time on each call, 4748 days back.
     */
    fun getMaxDate(): Long {
        val currentDateCalendar = Calendar.getInstance().apply { time = Date() }
        currentDateCalendar.add(Calendar.DATE, THIRTEEN_YEARS_BACK)
        return currentDateCalendar.timeInMillis
    }

    fun getMinDate(): Long {
        val currentDateCalendar = Calendar.getInstance().apply { time = Date() }
        currentDateCalendar.add(Calendar.DATE, ONE_HUNDRED_TWENTY_YEARS_BACK)
        return currentDateCalendar.timeInMillis
    }

    fun setSelectedDate(date: Date) {
        _selectedDateOfBirth.value = date
        _selectedDateOfBirthString.value = ApiDateUtils.convertToDisplayFormat(date)
    }

    fun getVenueTypeString(context: Context): String {
        // Prefixes are tested in order and the first match wins; an unmatched id yields the
        // literal "locations", not a resource string.
        return UserModule.getInstance().venueId.let {
            when {
                it.startsWith("ALT") -> context.getString(R.string.mountains)
                it.startsWith("CF") -> context.getString(R.string.parks)
                it.startsWith("VRTP") -> context.getString(R.string.parks)
                it.startsWith("GV") -> context.getString(R.string.resorts)
                else -> "locations"
            }
        }
    }

}
