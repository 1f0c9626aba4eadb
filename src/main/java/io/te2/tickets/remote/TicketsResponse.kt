/*
 * Body of getTickets; tickets may be null, so callers must check it.
 */
package io.te2.tickets.remote

import com.renvodex.te2.core.tickets.entity.Te2Ticket

data class TicketsResponse(val tickets: List<Te2Ticket>?)
