/*
 * Forwards four of the service's calls unchanged, each returning the Retrofit Response, so status
 * checks and errors stay with the caller. registerTicket is not reached through this class.
 */
package io.te2.tickets.remote

import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel

/** The repository's calls on the tickets server, through the configured [TicketsService]. */
class TicketsRetrofitClient(private val ticketsService: TicketsService) {
    /**
     * states and venue pass straight through as the excludeStates and venue query values.
     */
    suspend fun getTickets(states: String, venue: String) = ticketsService.getTickets(states, venue)

    suspend fun addTickets(addTicketModel: AddTicketModel) = ticketsService.addTickets(addTicketModel)

    suspend fun validateTickets(validateTicketModel: ValidateTicketModel) = ticketsService.validateTickets(validateTicketModel)

    suspend fun deleteTicket(ticketId: String, deleteTicketModel: DeleteTicketModel) =
        ticketsService.deleteTicket(ticketId, deleteTicketModel)
}
