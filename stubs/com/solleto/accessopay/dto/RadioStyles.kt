// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class RadioStyles(
    val backgroundColor: String?,
    val defaultColor: String?,
    val borderColor: String?
)
