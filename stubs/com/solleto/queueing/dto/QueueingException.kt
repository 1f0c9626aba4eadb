// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

/** An error the queueing server answered with: its numeric code and message. */
class QueueingException(
    val code: Int,
    override val message: String?
) : Exception(message)
