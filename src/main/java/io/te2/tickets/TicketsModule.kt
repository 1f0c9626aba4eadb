/*
 * Keeps a single process-wide module, created by initialize and read through getInstance or
 * instance. Reading it before initialize throws IllegalStateException, and a second initialize
 * replaces the first module.
 */
package io.te2.tickets

import io.te2.tickets.config.TicketServerConfig

/**
 * The tickets module: its settings and its repository, set up once by [initialize].
 */
class TicketsModule private constructor(
    val ticketsConfig: TicketsConfig,
    val ticketServerConfig: TicketServerConfig
) {
    val ticketsRepository: TicketsRepository = TicketsRepository.getInstance(ticketServerConfig)

    /** Tickets listed from now on are the given venue's. */
    fun changeVenue(venueId: String) {
        // Updated before refreshTickets, so a refresh that reads the config sees the new venue.
        ticketsConfig.venueId = venueId
        ticketsRepository.refreshTickets()
    }

    companion object {
        private var module: TicketsModule? = null

        /**
         * The JVM name instance avoids a clash with getInstance below, which the getter's default
         * name would duplicate.
         */
        @get:JvmName("instance")
        val instance: TicketsModule
            get() = getInstance()

        @JvmStatic
        fun getInstance(): TicketsModule =
            module ?: throw IllegalStateException("TicketsModule.initialize must be called first")

        @JvmStatic
        fun initialize(ticketsConfig: TicketsConfig, ticketServerConfig: TicketServerConfig): TicketsModule {
            return TicketsModule(ticketsConfig, ticketServerConfig).also { module = it }
        }
    }
}
