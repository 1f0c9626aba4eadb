/*
 * Groups the payment page's colours into one optional object per part: buttons, checkboxes,
 * radios, inputs, layout and the modal background. Every colour is a nullable ARGB int. Each class
 * adds read-only aliases as plain getters over its constructor fields. The aliases hold no values
 * of their own, so one colour is reachable under two names.
 */
package io.te2.accessopayment

/**
 * The payment page's colours, as ARGB ints read from the app's theme; toAccessoPayWebStyles turns
 * them into the SDK's hex strings. The constructors take the checkout's names; the properties
 * are the names the conversion reads.
 */
data class APWebStyles(
    val apButtonsStyle: APButtonsStyle? = null,
    val apCheckboxStyles: APCheckboxStyles? = null,
    val apInputStyles: APInputStyles? = null,
    val apLayout: APLayout? = null,
    val radioStyles: APRadioStyles? = null,
    val colorSurface: Int? = null
) {
    val buttons get() = apButtonsStyle
    val checkbox get() = apCheckboxStyles
    val input get() = apInputStyles
    val layout get() = apLayout
    /**
     * The modal background is the colorSurface value.
     */
    val modalBackgroundColor get() = colorSurface
    val radio get() = radioStyles
}

data class APButtonsStyle(
    val primary: APButtonColorStyles?,
    val primaryHover: APButtonColorStyles?,
    val default: APButtonColorStyles?,
    val defaultHover: APButtonColorStyles?
)

data class APButtonColorStyles(
    val colorBackgroundDisabled: Int?,
    val colorTextDisabled: Int?,
    val colorBackground: Int?
) {
    /**
     * textColor is served from colorTextDisabled and borderColor from colorBackgroundDisabled.
     */
    val backgroundColor get() = colorBackground
    val textColor get() = colorTextDisabled
    val borderColor get() = colorBackgroundDisabled
}

data class APCheckboxStyles(
    val colorActive: Int?,
    val colorBlock: Int?,
    val colorActiveFocus: Int?
) {
    /**
     * textColor is colorBlock and defaultUncheckedColor is colorActiveFocus.
     */
    val backgroundColor get() = colorActive
    val textColor get() = colorBlock
    val defaultUncheckedColor get() = colorActiveFocus
}

/**
 * These are the checkbox's three fields in another order, with colorActiveFocus second, so
 * positional arguments must follow this class's order, not the checkbox's.
 */
data class APRadioStyles(
    val colorActive: Int?,
    val colorActiveFocus: Int?,
    val colorBlock: Int?
) {
    val backgroundColor get() = colorActive
    val defaultColor get() = colorBlock
    val borderColor get() = colorActiveFocus
}

data class APInputStyles(
    val colorError: Int?,
    val error: APBackgroundBorderPair?,
    val focused: APBackgroundBorderPair?,
    val colors: APDefaultInputStylesColors?
) {
    /**
     * default serves the colors group, while error and focused are read under their own names.
     */
    val errorTextColor get() = colorError
    val default get() = colors
}

/**
 * Shared by the input's error and focused states.
 */
data class APBackgroundBorderPair(val backgroundColor: Int?, val borderColor: Int?)

data class APDefaultInputStylesColors(
    val backgroundColor: Int?,
    val borderColor: Int?,
    val placeholderColor: Int?,
    val hoverColor: Int?
)

data class APLayout(
    val backgroundColor: Int?,
    val borderColor: Int?,
    val textColor: Int?,
    val labelColor: Int?
)
