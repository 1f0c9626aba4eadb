package io.te2.tickets.addTickets

/** Body of adding a ticket by its order id and the buyer's email. */
data class AddTicketModel(val ticketId: String?, val email: String?)
