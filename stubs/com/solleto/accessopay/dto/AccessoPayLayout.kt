// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class AccessoPayLayout(
    val backgroundColor: String?,
    val borderColor: String?,
    val textColor: String?,
    val labelColor: String?
)
