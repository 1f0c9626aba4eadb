/*
 * Carries two of the fragment's options as a typed value and converts them to and from a Bundle.
 * It uses the same keys that PreSignInFragment reads. fromBundle requires both keys and throws
 * IllegalArgumentException if either is missing.
 */
package com.renvodex.android.te2.user.fragment

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class PreSignInFragmentArgs(
        val argsShowPlugin: Boolean,
        val argsIsMultivenue: Boolean
) : NavArgs {
    /**
     * Writes both values, so fromBundle on the result always finds both keys.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("args_show_plugin", this.argsShowPlugin)
        result.putBoolean("args_is_multivenue", this.argsIsMultivenue)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreSignInFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = PreSignInFragmentArgs::class.java.classLoader
            val __argsShowPlugin : Boolean
            // A key that is present is read as a boolean. A key that is absent throws instead of
            // falling back to a default.
            if (bundle.containsKey("args_show_plugin")) {
                __argsShowPlugin = bundle.getBoolean("args_show_plugin")
            } else {
                throw IllegalArgumentException("Required argument \"args_show_plugin\" is missing and does not have an android:defaultValue")
            }
            val __argsIsMultivenue : Boolean
            if (bundle.containsKey("args_is_multivenue")) {
                __argsIsMultivenue = bundle.getBoolean("args_is_multivenue")
            } else {
                throw IllegalArgumentException("Required argument \"args_is_multivenue\" is missing and does not have an android:defaultValue")
            }
            return PreSignInFragmentArgs(__argsShowPlugin, __argsIsMultivenue)
        }
    }
}
