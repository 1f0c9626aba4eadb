/*
 * Maps the AP* style objects onto the AccessoPay DTO styles, one extension function per type,
 * converting each nested section with the function for that section. Every field goes through a
 * safe call, so a null section or color stays null in the DTO instead of failing. Integer colors
 * become "#rrggbb" strings through toHexColorString, which all the color fields share.
 */
package io.te2.accessopayment

import com.solleto.accessopay.dto.AccessoPayLayout
import com.solleto.accessopay.dto.AccessoPayWebStyles
import com.solleto.accessopay.dto.BackgroundBorderPair
import com.solleto.accessopay.dto.ButtonColorStyles
import com.solleto.accessopay.dto.ButtonsStyle
import com.solleto.accessopay.dto.CheckboxStyles
import com.solleto.accessopay.dto.DefaultInputStylesColors
import com.solleto.accessopay.dto.InputStyles
import com.solleto.accessopay.dto.RadioStyles

import okhttp3.internal.toHexString

fun APWebStyles.toAccessoPayWebStyles(): AccessoPayWebStyles {
    return AccessoPayWebStyles(
        buttons = buttons?.toButtonsStyle(),
        checkbox = checkbox?.toCheckboxStyles(),
        input = input?.toInputStyles(),
        layout = layout?.toAccessoPayLayout(),
        modalBackgroundColor = modalBackgroundColor?.toHexColorString(),
        radio = radio?.toRadioStyles()
    )
}

fun APButtonsStyle.toButtonsStyle(): ButtonsStyle {
    return ButtonsStyle(
        primary = primary?.toButtonColorStyles(),
        primaryHover = primaryHover?.toButtonColorStyles(),
        default = default?.toButtonColorStyles(),
        defaultHover = defaultHover?.toButtonColorStyles()
    )
}

/**
 * Only backgroundColor is passed by name; the other arguments here and in the constructors below
 * are positional, so their order must match the DTO constructor's parameter order.
 */
fun APButtonColorStyles.toButtonColorStyles(): ButtonColorStyles {
    return ButtonColorStyles(
        backgroundColor = backgroundColor?.toHexColorString(),
        textColor?.toHexColorString(),
        borderColor?.toHexColorString()
    )
}

fun APCheckboxStyles.toCheckboxStyles(): CheckboxStyles {
    return CheckboxStyles(
        backgroundColor?.toHexColorString(),
        textColor?.toHexColorString(),
        defaultUncheckedColor?.toHexColorString()
    )
}

fun APRadioStyles.toRadioStyles(): RadioStyles {
    return RadioStyles(
        backgroundColor?.toHexColorString(),
        defaultColor?.toHexColorString(),
        borderColor?.toHexColorString()
    )
}

/**
 * The error and focused states share one background/border shape, while the default state has its
 * own four-color type.
 */
fun APInputStyles.toInputStyles(): InputStyles {
    return InputStyles(
        errorTextColor?.toHexColorString(),
        error?.toBackgroundBorderPair(),
        focused?.toBackgroundBorderPair(),
        default?.toDefaultInputStylesColors()
    )
}

fun APLayout.toAccessoPayLayout(): AccessoPayLayout {
    return AccessoPayLayout(
        backgroundColor?.toHexColorString(),
        borderColor?.toHexColorString(),
        textColor?.toHexColorString(),
        labelColor?.toHexColorString()
    )
}

fun APBackgroundBorderPair.toBackgroundBorderPair(): BackgroundBorderPair {
    return BackgroundBorderPair(backgroundColor?.toHexColorString(), borderColor?.toHexColorString())
}

fun APDefaultInputStylesColors.toDefaultInputStylesColors(): DefaultInputStylesColors {
    return DefaultInputStylesColors(
        backgroundColor?.toHexColorString(),
        borderColor?.toHexColorString(),
        placeholderColor?.toHexColorString(),
        hoverColor?.toHexColorString()
    )
}

/**
 * Keeps the low 24 bits as lowercase hex; for example 0xFF gives "#0000ff" and 0xFFFF0000 gives
 * "#ff0000".
 */
fun Int.toHexColorString(): String {
    if (this == 0) {
        return "#000000"
    }
    // The digits are unsigned, so a negative ARGB value yields eight digits rather than a minus
    // sign.
    var hexString = this.toHexString()

    // left-pad with zeros up to six digits
    for( i in hexString.length..6) {
        // The range runs from the current length to 6 inclusive, and skipping i == 6 prepends
        // exactly 6 - length zeros; for "ff" that is four. Lengths above 6 give an empty range.
        if (i != 6) {
            hexString = "0$hexString"
        }
    }

    // drop the alpha part, keep only the last six digits
    if (hexString.length > 6) {
        hexString = hexString.substring(hexString.length - 6, hexString.length)
    }
    return "#$hexString"
}
