/*
 * Reads a line item a discount may apply to, with its display name and, when sent, the menu
 * product behind it.
 */
package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiOrderDiscountLineItemOptions(@Json(name = "lineItemId") val lineItemId: String?,
                                      @Json(name = "displayName") val displayName: String?,
                                      @Json(name = "menuOption") val menuOption: ApiOrderDiscountMenuOption? = null)

/** The menu product of a line item a discount can apply to. */
class ApiOrderDiscountMenuOption(@Json(name = "id") val id: String?)
