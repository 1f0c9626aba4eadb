/*
 * Retrofit interface for the tickets endpoints. Every call is a suspend function that returns the
 * raw Response, with a Unit body where only the status matters.
 */
package io.te2.tickets.remote

import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.addTickets.RegisterTicketResponse
import io.te2.tickets.addTickets.TicketRegistrationsBodyModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The tickets server: the customer's tickets, adding one by order id, registering one by barcode
 * or order, validating and deleting one.
 */
interface TicketsService {
    /** states: the states left out, comma separated; venue: "venue:<id>" terms, comma separated. */
    @GET("tickets")
    suspend fun getTickets(@Query("excludeStates") states: String, @Query("venue") venue: String): Response<TicketsResponse>

    /**
     * Success is known only from the response status, because the body is Unit.
     */
    @POST("tickets")
    suspend fun addTickets(@Body addTicketModel: AddTicketModel): Response<Unit>

    /**
     * Unlike the other writes, this call returns a body, RegisterTicketResponse.
     */
    @POST("tickets/registrations")
    suspend fun registerTicket(@Body ticketRegistrationsBodyModel: TicketRegistrationsBodyModel): Response<RegisterTicketResponse>

    @POST("tickets/validations")
    suspend fun validateTickets(@Body validateTicketModel: ValidateTicketModel): Response<Unit>

    @HTTP(method = "DELETE", path = "tickets/{ticketId}", hasBody = true)
    suspend fun deleteTicket(@Path("ticketId") ticketId: String, @Body deleteTicketModel: DeleteTicketModel): Response<Unit>
}
