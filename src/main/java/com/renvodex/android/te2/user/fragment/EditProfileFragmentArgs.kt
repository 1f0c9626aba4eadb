/*
 * Holds EditProfileFragment's navigation arguments, a user id and the multi-venue flag, and
 * converts them to and from a Bundle. It uses the same keys that the fragment reads.
 */
package com.renvodex.android.te2.user.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditProfileFragmentArgs(
    val userId: String,
    val isComingFromMultiVenue: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("user_id", this.userId)
        result.putBoolean("isComingFromMultiVenue", this.isComingFromMultiVenue)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditProfileFragmentArgs {
            // Sets the class loader before reading, so the bundle unparcels with this class's
            // loader.
            bundle.classLoader = EditProfileFragmentArgs::class.java.classLoader
            val __userId : String?
            if (bundle.containsKey("user_id")) {
                __userId = bundle.getString("user_id")
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"user_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"user_id\" is missing and does not have an android:defaultValue")
            }
            val __isComingFromMultiVenue : Boolean?
            if (bundle.containsKey("isComingFromMultiVenue")) {
                __isComingFromMultiVenue = bundle.getBoolean("isComingFromMultiVenue")
            } else {
                throw IllegalArgumentException("Required argument \"isComingFromMultiVenue\" is missing and does not have an android:defaultValue")
            }
            return EditProfileFragmentArgs(__userId, __isComingFromMultiVenue)
        }
    }
}
