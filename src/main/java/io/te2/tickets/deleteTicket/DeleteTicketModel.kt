package io.te2.tickets.deleteTicket

/** Body of deleting a ticket: the customer it is deleted for. */
data class DeleteTicketModel(val customerId: String)
