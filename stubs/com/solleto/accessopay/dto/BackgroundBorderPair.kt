// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class BackgroundBorderPair(
    val backgroundColor: String?,
    val borderColor: String?
)
