/*
 * Carries the order id as a navigation argument under the key KEY_ORDER_ID. This is the same key
 * OrderHistoryDetailFragment.newInstance writes, so a bundle made by either one can be read by the
 * other.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.os.Bundle
import androidx.navigation.NavArgs

public data class OrderHistoryDetailFragmentArgs(
  public val KEYORDERID: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("KEY_ORDER_ID", this.KEYORDERID)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): OrderHistoryDetailFragmentArgs {
      // Sets the class loader before reading so values are unparcelled with this module's classes.
      bundle.classLoader = OrderHistoryDetailFragmentArgs::class.java.classLoader
      // The checks below reject both an absent key and a key present with a null value.
      val __KEYORDERID : String?
      if (bundle.containsKey("KEY_ORDER_ID")) {
        __KEYORDERID = bundle.getString("KEY_ORDER_ID")
        if (__KEYORDERID == null) {
          throw IllegalArgumentException("Argument \"KEY_ORDER_ID\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"KEY_ORDER_ID\" is missing and does not have an android:defaultValue")
      }
      return OrderHistoryDetailFragmentArgs(__KEYORDERID)
    }
  }
}
