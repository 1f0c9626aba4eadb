// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing

/** Where the park's queueing server is, and the locale tag ("en-US") sent with every call. */
data class QueueingConfig(
    val baseUrl: String,
    val locale: String
)
