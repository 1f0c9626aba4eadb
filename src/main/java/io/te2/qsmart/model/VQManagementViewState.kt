/*
 * Maps a reservation error's code to a user-facing string from app resources, as an extension on
 * ReservationErrorState. Several codes share one resource, and two groups fill the default message
 * with the attraction name from queueingPoi. Codes without a mapping yield null, which leaves the
 * caller to decide whether to show anything.
 */
package io.te2.qsmart.model

import android.content.Context
import com.solleto.queueing.dto.QueueingPoi
import com.example.qsmart.R

// context is nullable: without it no message is built
fun ReservationErrorState.errorMessage(context: Context?): String? {
    // Codes not matched by any branch fall to the final else and give null.
    return when (errorCode) {
        // This group and the next both use the default message filled with the point of interest's
        // name; when queueingPoi or its name is null, the literal "Ride" is inserted instead.
        ReservationErrorCode.ALREADY_RESERVED,
        ReservationErrorCode.EXISTING_RESERVATION ->
            context?.getString(R.string.queueing_reservation_default_error_msg, queueingPoi?.name ?: "Ride")

        ReservationErrorCode.NO_RIDE_REQUESTED,
        ReservationErrorCode.NO_SUCH_ATTRACTION,
        ReservationErrorCode.NO_SUCH_QUEUE,
        ReservationErrorCode.DEVICE_SESSION,
        ReservationErrorCode.FUTURE_DAY_TIME_SLOTS_DISABLED,
        ReservationErrorCode.INVALID_ARGUMENTS,
        ReservationErrorCode.INVALID_CREDENTIALS,
        ReservationErrorCode.LOG_ON_FAILED,
        ReservationErrorCode.PRIMARY_RESERVATION_LOCKED ->
            context?.getString(R.string.queueing_reservation_default_error_msg, queueingPoi?.name ?: "Ride") //id retry msg

        // Closed lines and full rides share one not-available message that takes no name argument.
        ReservationErrorCode.LINE_CLOSED,
        ReservationErrorCode.RIDE_FULL ->
            context?.getString(R.string.queueing_reservation_not_available)

        ReservationErrorCode.CLOSED_INDEFINITELY ->
            context?.getString(R.string.queueing_reservation_closed_error_msg)

        ReservationErrorCode.NOT_OPERATIONAL ->
            context?.getString(R.string.queueing_reservation_non_operational_error_msg)

        // Both capacity codes share the same full message.
        ReservationErrorCode.TOO_MANY_GUESTS,
        ReservationErrorCode.BUFFER_QUEUE_FULL ->
            context?.getString(R.string.queueing_reservation_full_error_msg)

        ReservationErrorCode.NO_SESSION -> //no guest session
            context?.getString(R.string.queueing_reservation_no_session_error_msg)

        ReservationErrorCode.NO_ALLOWANCE ->
            context?.getString(R.string.queueing_reservation_no_allowance_error_msg)

        ReservationErrorCode.BLOCKED ->  //guest session is blocked
            context?.getString(R.string.queueing_reservation_block_error_msg)

        ReservationErrorCode.SESSION_DISABLED ->
            context?.getString(R.string.queueing_reservation_session_disabled_error_msg)

        ReservationErrorCode.REQUEST_EXPIRED ->
            context?.getString(R.string.queueing_reservation_request_expired_error_msg)

        ReservationErrorCode.NO_OPERATIONAL_DAY ->
            context?.getString(R.string.queueing_reservation_no_operational_day_error_msg)

        else -> null
    }
}
