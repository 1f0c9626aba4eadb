/*
 * Converts the BrandInfo navigation argument to and from a Bundle under the literal key
 * "ARG_INFO". That is the same key MultiVenueInfoDetailFragment.ARG_INFO reads, so the two must
 * stay equal. toBundle chooses Parcelable or Serializable storage by checking BrandInfo's class at
 * runtime. fromBundle requires the key to be present and its value to be non-null.
 */
package io.te2.defaults.multivenue

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import io.te2.defaults.multivenue.model.BrandInfo

import java.io.Serializable

data class MultiVenueInfoDetailFragmentArgs(
    val ARGINFO: BrandInfo
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(BrandInfo::class.java)) {
            result.putParcelable("ARG_INFO", this.ARGINFO as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(BrandInfo::class.java)) {
            result.putSerializable("ARG_INFO", this.ARGINFO as Serializable)
        } else {
            throw UnsupportedOperationException(BrandInfo::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MultiVenueInfoDetailFragmentArgs {
            // Setting the class loader lets the Bundle rebuild BrandInfo objects when it unparcels
            // them.
            bundle.classLoader = MultiVenueInfoDetailFragmentArgs::class.java.classLoader
            val __aRGINFO : BrandInfo?
            if (bundle.containsKey("ARG_INFO")) {
                if (Parcelable::class.java.isAssignableFrom(BrandInfo::class.java) ||
                        Serializable::class.java.isAssignableFrom(BrandInfo::class.java)) {
                    // If the key holds a value of some other type, this cast throws
                    // ClassCastException.
                    __aRGINFO = bundle.get("ARG_INFO") as BrandInfo?
                } else {
                    throw UnsupportedOperationException(BrandInfo::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but set to null is rejected, just like a missing key
                // below.
                if (__aRGINFO == null) {
                    throw IllegalArgumentException("Argument \"ARG_INFO\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"ARG_INFO\" is missing and " +
                        "does not have an android:defaultValue")
            }
            return MultiVenueInfoDetailFragmentArgs(__aRGINFO)
        }
    }
}
