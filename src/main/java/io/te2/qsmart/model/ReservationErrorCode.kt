/*
 * Maps the numeric code of a refused reservation to a named reason.
 */
package io.te2.qsmart.model

/**
 * The error codes the queueing service answers a reservation with.
 */
enum class ReservationErrorCode(val value: Int) {
    /**
     * Each value is set explicitly, so lookups do not depend on the declaration order.
     */
    UNKNOWN(0),
    ALREADY_RESERVED(1),
    EXISTING_RESERVATION(2),
    NO_RIDE_REQUESTED(3),
    NO_SUCH_ATTRACTION(4),
    NO_SUCH_QUEUE(5),
    DEVICE_SESSION(6),
    FUTURE_DAY_TIME_SLOTS_DISABLED(7),
    INVALID_ARGUMENTS(8),
    INVALID_CREDENTIALS(9),
    LOG_ON_FAILED(10),
    PRIMARY_RESERVATION_LOCKED(11),
    LINE_CLOSED(12),
    RIDE_FULL(13),
    CLOSED_INDEFINITELY(14),
    NOT_OPERATIONAL(15),
    TOO_MANY_GUESTS(16),
    BUFFER_QUEUE_FULL(17),
    NO_SESSION(18),
    NO_ALLOWANCE(19),
    BLOCKED(20),
    SESSION_DISABLED(21),
    REQUEST_EXPIRED(22),
    NO_OPERATIONAL_DAY(23);

    companion object {
        /**
         * Searches all constants in turn; a code with no match, such as 99, gives UNKNOWN, while
         * 13 gives RIDE_FULL.
         */
        fun getByValue(value: Int): ReservationErrorCode =
            values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
