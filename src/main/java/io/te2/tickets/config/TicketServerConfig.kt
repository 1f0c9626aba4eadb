/*
 * Holds the app id, database, tickets service and the ticket states to leave out, built once by
 * getInstance and returned to every later caller. The version is derived from the app id in init.
 */
package io.te2.tickets.config

import com.renvodex.te2.core.db.AppDatabase
import io.te2.tickets.remote.TicketsService

/**
 * Ticket server settings, created once through [getInstance]
 */
class TicketServerConfig private constructor(
    var appId: String = "",
    var appDatabase: AppDatabase,
    var ticketsService: TicketsService,
    val ticketsStatesToExclude: Set<String> = setOf("EXPIRED", "REVOKED", "HIDDEN")
) {
    var version: String = ""

    init {
        val list = appId.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // For appId "app_2" the split gives ["app", "2"], so version is "2". With no underscore or
        // more than one, version is the whole appId. Trailing empty pieces are dropped first, so
        // "app_" gives one piece and a version of "app_".
        version = if (list.size == 2) list[1] else this.appId
    }


    companion object {
        private var singleton: TicketServerConfig? = null
        fun getInstance(
            appId: String,
            appDatabase: AppDatabase,
            ticketsService: TicketsService,
            showExpiredTickets: Boolean
        ): TicketServerConfig {
            // Only the first call's arguments take effect. Later calls return the existing
            // instance and ignore what they pass, including showExpiredTickets.
            if (singleton == null) {
                // REVOKED and HIDDEN are excluded in every case. EXPIRED is excluded only when
                // showExpiredTickets is false.
                val mtickets = mutableSetOf("REVOKED", "HIDDEN")
                if (!showExpiredTickets) {
                    mtickets.add("EXPIRED")
                }
                val ticketsStatesToExclude = mtickets.toSet()
                singleton = TicketServerConfig(
                    appId,
                    appDatabase,
                    ticketsService,
                    ticketsStatesToExclude
                )
            }
            return singleton!!
        }
    }
}
