// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class ButtonsStyle(
    val primary: ButtonColorStyles?,
    val primaryHover: ButtonColorStyles?,
    val default: ButtonColorStyles?,
    val defaultHover: ButtonColorStyles?
)
