// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class DefaultInputStylesColors(
    val backgroundColor: String?,
    val borderColor: String?,
    val placeholderColor: String?,
    val hoverColor: String?
)
