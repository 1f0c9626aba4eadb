/*
 * Navigation arguments for the take-photo screen: a flag for taking a photo versus choosing one,
 * plus a required PhotoRef. toBundle writes both values under fixed string keys, and fromBundle
 * reads them back under the same keys. fromBundle checks that each key is present and that the
 * PhotoRef is non-null, and throws IllegalArgumentException otherwise. Both methods decide at
 * runtime whether PhotoRef is stored as a Parcelable or as a Serializable.
 */
package io.te2.tickets.ticketDetails

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.renvodex.te2.core.tickets.entity.PhotoRef

import java.io.Serializable

data class TakePhotoFragmentArgs(
  val IsTakePhotoORChoosePhoto: Boolean,
  val TicketPhotoRefForImageUpload: PhotoRef
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("IsTakePhotoORChoosePhoto", this.IsTakePhotoORChoosePhoto)
    // Parcelable is tested first, so a PhotoRef type that implements both interfaces is written as
    // a Parcelable.
    if (Parcelable::class.java.isAssignableFrom(PhotoRef::class.java)) {
      result.putParcelable("TicketPhotoRefForImageUpload",
          this.TicketPhotoRefForImageUpload as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(PhotoRef::class.java)) {
      result.putSerializable("TicketPhotoRefForImageUpload",
          this.TicketPhotoRefForImageUpload as Serializable)
    } else {
      throw UnsupportedOperationException(PhotoRef::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TakePhotoFragmentArgs {
      // Setting the class loader lets the bundle rebuild the app's own PhotoRef class when it
      // unmarshals the value.
      bundle.classLoader = TakePhotoFragmentArgs::class.java.classLoader
      val __IsTakePhotoORChoosePhoto : Boolean
      // A missing flag throws instead of falling back to getBoolean's default of false.
      if (bundle.containsKey("IsTakePhotoORChoosePhoto")) {
        __IsTakePhotoORChoosePhoto = bundle.getBoolean("IsTakePhotoORChoosePhoto")
      } else {
        throw IllegalArgumentException("Required argument \"IsTakePhotoORChoosePhoto\" is missing and does not have an android:defaultValue")
      }
      val __TicketPhotoRefForImageUpload : PhotoRef?
      if (bundle.containsKey("TicketPhotoRefForImageUpload")) {
        if (Parcelable::class.java.isAssignableFrom(PhotoRef::class.java) ||
            Serializable::class.java.isAssignableFrom(PhotoRef::class.java)) {
          // bundle.get returns the value in whichever form toBundle stored it, so a single cast
          // covers both the Parcelable and the Serializable case.
          __TicketPhotoRefForImageUpload = bundle.get("TicketPhotoRefForImageUpload") as PhotoRef?
          if (__TicketPhotoRefForImageUpload == null) {
            // Rejected because the constructor parameter is non-null.
            throw IllegalArgumentException("Argument \"TicketPhotoRefForImageUpload\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(PhotoRef::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"TicketPhotoRefForImageUpload\" is missing and does not have an android:defaultValue")
      }
      return TakePhotoFragmentArgs(__IsTakePhotoORChoosePhoto, __TicketPhotoRefForImageUpload)
    }
  }
}
