package io.te2.tickets.addTickets

/** Body of a ticket registration: a barcode, or an order id with its email. */
data class TicketRegistrationsBodyModel(
    val barcode: String? = null,
    val orderId: String? = null,
    val email: String? = null
)
