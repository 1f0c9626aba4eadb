/*
 * toBundle keys each argument by its property name, so the reader must use the same keys; a null
 * barCode is stored as null, not left out.
 */
package io.te2.tickets.addTickets

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments AddManualTicketFragment reads: the scanned barcode and whether it is entered by hand.
 */
data class AddManualTicketFragmentArgs(
  val barCode: String?,
  val isManual: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("barCode", this.barCode)
    result.putBoolean("isManual", this.isManual)
    return result
  }
}
