// Stand-in for the vendor accesso Pay SDK (com.solleto.accessopay): only the members the app calls.
package com.solleto.accessopay.dto

data class AccessoPayWebStyles(
    val buttons: ButtonsStyle?,
    val checkbox: CheckboxStyles?,
    val input: InputStyles?,
    val layout: AccessoPayLayout?,
    val modalBackgroundColor: String?,
    val radio: RadioStyles?
)
