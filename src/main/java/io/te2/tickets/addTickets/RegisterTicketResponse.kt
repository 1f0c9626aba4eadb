/*
 * Parsed by Moshi through a generated adapter; a name outside the listed enum values fails the
 * parse instead of mapping to UNKNOWN.
 */
package io.te2.tickets.addTickets

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterTicketResponse(
    val entitlementsState: EntitlementsState,
    val processingMode: ProcessingMode
)

enum class EntitlementsState { USED, CREATING, EXISTS, INELIGIBLE, UNKNOWN }

enum class ProcessingMode { PROCESS_EXISTING, PROCESS_ORDER, PROCESS_BARCODE, PROCESS_UNKNOWN }
