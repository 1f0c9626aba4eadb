/*
 * Maps the server's ticket type strings to constants. fromKey("Day Ticket") gives DAY_TICKET, and
 * an unknown or null key gives null.
 */
package biz.te2.seasonpasses.model.enums

/** Ticket kind of a pass, as the server's ticketType key names it. */
enum class TicketType(val key: String) {
    SEASON_PASS("season pass"),
    DAY_TICKET("day ticket");

    companion object {
        /** The type whose key or name is [key] (any case), or null. */
        fun fromKey(key: String?): TicketType? =
            values().firstOrNull { it.key.equals(key, true) || it.name.equals(key, true) }
    }
}
