/*
 * Maps entitlement type strings to display labels. After trimming whitespace, the one-pass type
 * yields "Passes", and every other value, including unknown ones, yields "Tickets".
 */
package com.solleto.queueing

class QueueingContentService(
    val config: QueueingConfig
) {
    private val TAG = "QueueingContentService"

    @Throws(Exception::class)
    fun getEntitlementTypeDisplayLabel(entitlementType: String, locale: String): String {
        when (entitlementType.trim()){
            "VRTPOnePassEntitlement" -> {
                return "Passes"
            }
            "VRTPEntryTicketEntitlement" -> {
                return "Tickets"
            }
            else -> {
                return "Tickets"
            }
        }
    }
}
