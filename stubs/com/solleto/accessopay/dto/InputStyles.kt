// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class InputStyles(
    val errorTextColor: String?,
    val error: BackgroundBorderPair?,
    val focused: BackgroundBorderPair?,
    val default: DefaultInputStylesColors?
)
