package te2.io.commerce.foodandbeverage.rest

import com.squareup.moshi.Json

class ApiOrderDiscountLineItemOptions(@Json(name = "lineItemId") val lineItemId: String?,
                                      @Json(name = "displayName") val displayName: String?)
