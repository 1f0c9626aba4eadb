// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class ButtonColorStyles(
    val backgroundColor: String?,
    val textColor: String?,
    val borderColor: String?
)
