/*
 * Packs the order history destination's single argument, the order id, into a Bundle under the key
 * KEY_ORDER_ID.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the order history destination: the order to open, empty for the whole list.
 */
public data class OrderHistoryFragmentArgs(
  public val KEYORDERID: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("KEY_ORDER_ID", this.KEYORDERID)
    return result
  }
}
