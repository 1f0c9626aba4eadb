/*
 * Converts the splash fragment's two boolean flags to and from a Bundle, using the same keys the
 * fragment reads. toBundle always writes both keys, and fromBundle reads each key on its own,
 * falling back to true for any key that is absent.
 */
package com.renvodex.android.te2.user

import android.os.Bundle
import androidx.navigation.NavArgs

data class UserModuleSplashFragmentArgs(
        val allowGuestEntry: Boolean = true,
        val argsIsMultivenueIsComingFromMultiVenue: Boolean = true
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("allowGuestEntry", this.allowGuestEntry)
        result.putBoolean("args_is_multivenue_isComingFromMultiVenue", this.argsIsMultivenueIsComingFromMultiVenue)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserModuleSplashFragmentArgs {
            bundle.classLoader = UserModuleSplashFragmentArgs::class.java.classLoader
            val __allowGuestEntry : Boolean
            // Without the containsKey check getBoolean would yield false; here an empty Bundle
            // gives (true, true), whereas the fragment's own reads fall back to false.
            if (bundle.containsKey("allowGuestEntry")) {
                __allowGuestEntry = bundle.getBoolean("allowGuestEntry")
            } else {
                __allowGuestEntry = true
            }
            val __argsIsMultivenueIsComingFromMultiVenue : Boolean
            if (bundle.containsKey("args_is_multivenue_isComingFromMultiVenue")) {
                __argsIsMultivenueIsComingFromMultiVenue = bundle.getBoolean("args_is_multivenue_isComingFromMultiVenue")
            } else {
                __argsIsMultivenueIsComingFromMultiVenue = true
            }
            // Positional order matches the constructor: guest flag first, multi-venue flag second.
            return UserModuleSplashFragmentArgs(__allowGuestEntry, __argsIsMultivenueIsComingFromMultiVenue)
        }
    }
}
