package io.te2.tickets.remote

/** url: where the pass holder's photo is served; empty when there is none yet. */
data class PhotoPassResponse(val url: String)
