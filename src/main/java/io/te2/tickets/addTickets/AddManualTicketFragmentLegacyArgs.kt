/*
 * Carries the barCode and isManual navigation arguments and converts them to and from a Bundle,
 * using the same keys that the fragment's onCreate reads.
 */
package io.te2.tickets.addTickets

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddManualTicketFragmentLegacyArgs(
  val barCode: String?,
  val isManual: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("barCode", this.barCode)
    result.putBoolean("isManual", this.isManual)
    return result
  }

  companion object {
    /**
     * Both keys must be present, or IllegalArgumentException is thrown. The barCode key may hold
     * null, which is kept as a null barCode.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddManualTicketFragmentLegacyArgs {
      bundle.setClassLoader(AddManualTicketFragmentLegacyArgs::class.java.classLoader)
      val __barCode : String?
      if (bundle.containsKey("barCode")) {
        __barCode = bundle.getString("barCode")
      } else {
        throw IllegalArgumentException("Required argument \"barCode\" is missing and does not have an android:defaultValue")
      }
      val __isManual : Boolean
      if (bundle.containsKey("isManual")) {
        __isManual = bundle.getBoolean("isManual")
      } else {
        throw IllegalArgumentException("Required argument \"isManual\" is missing and does not have an android:defaultValue")
      }
      return AddManualTicketFragmentLegacyArgs(__barCode, __isManual)
    }
  }
}
