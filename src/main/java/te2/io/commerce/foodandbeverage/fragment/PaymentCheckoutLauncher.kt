/*
 * Turns the host billing fragment's theme colors into styles for the payment web form, then asks
 * the shared view model to fetch the checkout URL and open it in a custom tab with those styles
 * and the customer's name and email. Each color is read from the activity theme through
 * getThemedColorFromAttr, then grouped into button, checkbox, input, layout and radio styles that
 * are combined into one APWebStyles. Any exception is logged, recorded in Crashlytics and shown as
 * an order error on the fragment. The finally block then re-enables the submit button and hides
 * the loading overlay, unless the coroutine was cancelled.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.util.Log
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.Group

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.te2.accessopayment.APBackgroundBorderPair
import io.te2.accessopayment.APButtonColorStyles
import io.te2.accessopayment.APButtonsStyle
import io.te2.accessopayment.APCheckboxStyles
import io.te2.accessopayment.APDefaultInputStylesColors
import io.te2.accessopayment.APInputStyles
import io.te2.accessopayment.APLayout
import io.te2.accessopayment.APRadioStyles
import io.te2.accessopayment.APWebStyles

import kotlinx.coroutines.yield

import te2.io.commerce.R
import te2.io.commerce.viewmodel.fetchUrlAndDisplayInCustomTab

/**
 * Builds payment web styles from the current theme colors, opens the checkout in a custom tab, and
 * then restores the submit button and loading overlay.
 */
class PaymentCheckoutLauncher(
    private val fragment: FoodAndBevBillingInfoFragment,
    private val customerName: String,
    private val customerEmail: String
) {

    /**
     * Every requireActivity() call throws IllegalStateException once the fragment is detached;
     * that lands in the catch below rather than escaping.
     */
    suspend fun run() {
        try {
            try {
                // Colors are read from the activity theme each time run is called, so they follow
                // the theme that is active at launch.
                val colorPrimaryTextVal = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.textPrimary
                )
                // The primary text color passed through makeBrighter becomes the inputs' active
                // focus color, the third color given to APDefaultInputStylesColors.
                val colorActiveFocusRast = fragment.makeBrighter(colorPrimaryTextVal, 1.0)

                // This reads the same attribute as colorPrimaryTextVal above, so both hold the
                // same color.
                val colorPrimaryTextString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(), R.attr.textPrimary)
                val colorSecondaryTextString =
                    FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                        fragment.requireActivity(),
                        R.attr.textSecondary
                    )

                // The error color serves both the input error state and its border.
                val colorErrorString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorError
                )
                val colorCardString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorCard
                )
                // colorCanvas becomes the layout's surface, while APWebStyles.colorSurface gets
                // the card color instead.
                val colorSurfaceString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorCanvas
                )
                // colorDarkHighlight is used for borders and for the checkbox and radio focus
                // colors.
                val borderColorString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorDarkHighlight
                )

                // The accent color is the main button background and the active color of
                // checkboxes and radio buttons.
                val colorPrimaryString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorAccent
                )

                // This reads the same attribute as colorCardString, so inputs and the surface
                // share the card color.
                val invertedCardString = FoodAndBevBillingInfoFragment.getThemedColorFromAttr(
                    fragment.requireActivity(),
                    R.attr.colorCard
                )

                // Enabled and disabled buttons share the accent background, so only the disabled
                // text color, the secondary text color, sets the disabled state apart.
                val apButtonColorsStyle = APButtonColorStyles(
                    colorBackgroundDisabled = colorPrimaryString,
                    colorTextDisabled = colorSecondaryTextString,
                    colorBackground = colorPrimaryString
                )

                // The background comes from the secondary text color, and the accent is used for
                // both the disabled background and the disabled text.
                val apButtonColorStylesInverted = APButtonColorStyles(
                    colorBackgroundDisabled = colorPrimaryString,
                    colorTextDisabled = colorPrimaryString,
                    colorBackground = colorSecondaryTextString
                )

                val apButtonColorsStyleSecondary = APButtonColorStyles(
                    colorBackgroundDisabled = colorErrorString,
                    colorTextDisabled = colorSecondaryTextString,
                    colorBackground = colorErrorString
                )

                val apButtonColorsStyleSecondaryInverted = APButtonColorStyles(
                    colorBackgroundDisabled = colorErrorString,
                    colorTextDisabled = colorSecondaryTextString,
                    colorBackground = colorErrorString
                )

                // The arguments are positional: the first, third and fourth take the primary style
                // and the second takes the inverted one, following the order of APButtonsStyle's
                // constructor parameters.
                val apButtonsStyle = APButtonsStyle(
                    apButtonColorsStyle,
                    apButtonColorStylesInverted,
                    apButtonColorsStyle,
                    apButtonColorsStyle
                )
                // Checkboxes are active in the accent color, blocked in the secondary text color,
                // and use the border color when focused.
                val apCheckboxStyles = APCheckboxStyles(
                    colorActive = colorPrimaryString, colorBlock = colorSecondaryTextString,
                    colorActiveFocus = borderColorString,

                    )

                // Only the error state and the focus color differ from the normal input colors;
                // the other backgrounds all use the card color.
                val apInputStyles = APInputStyles(
                    colorError = colorErrorString, APBackgroundBorderPair(
                        invertedCardString, colorErrorString
                    ),
                    APBackgroundBorderPair(invertedCardString, borderColorString),
                    colors = APDefaultInputStylesColors(
                        invertedCardString,
                        borderColorString,
                        colorActiveFocusRast,
                        invertedCardString
                    )
                )

                // The arguments are positional: the canvas color, the border color, then the
                // primary text color twice.
                val apLayout = APLayout(
                    colorSurfaceString, borderColorString,
                    colorPrimaryTextString, colorPrimaryTextString
                )

                // Radio buttons use the accent for both the active and the block color, and the
                // border color for focus.
                val apRadioStyles = APRadioStyles(
                    colorActive = colorPrimaryString, colorActiveFocus = borderColorString,
                    colorBlock = colorPrimaryString,
                )

                // The web styles' own colorSurface is the card color, which differs from the
                // canvas surface passed in apLayout.
                val apWebStyles = APWebStyles(
                    apButtonsStyle = apButtonsStyle, apCheckboxStyles = apCheckboxStyles,
                    apInputStyles = apInputStyles, apLayout = apLayout, radioStyles = apRadioStyles,
                    colorSurface = colorCardString
                )
                // Whether this returns or throws, the finally block below runs after it, so the
                // button and overlay are restored only once the launch attempt is over.
                fragment.foodAndBevViewModel.fetchUrlAndDisplayInCustomTab(
                    fragment.requireActivity(),
                    customerName,
                    customerEmail,
                    apWebStyles
                )

            } catch (e: Exception) {
                // CancellationException is a subclass of Exception, so a cancellation raised
                // inside the try is also logged, recorded and shown as an order error here.
                Log.e(FoodAndBevBillingInfoFragment.TAG, "onViewCreated", e)
                // This records a non-fatal report, and the user is still shown the order problem
                // message.
                FirebaseCrashlytics.getInstance().recordException(e)
                // fragment.resources also needs the fragment attached; when it is detached, the
                // IllegalStateException thrown here leaves the catch block and propagates after
                // the finally block.
                fragment.showErrorMessage(
                    fragment.resources.getString(R.string.message_problem_processing_order),
                    fragment.resources.getString(R.string.ok)
                )
            }
        } finally {
            // In a finally block yield() throws CancellationException if the job was cancelled, so
            // after cancellation the button and loading overlay below are left untouched.
            yield()
            // The fragment view must still exist and hold this button; a null view or missing id
            // makes !! throw NullPointerException from the finally block.
            fragment.view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)!!.isEnabled =
                true
            // The button is looked up again to set isClickable; both flags are set so that it
            // accepts taps again.
            fragment.view?.findViewById<Button>(R.id.food_and_bev_submit_order_button)!!
                .isClickable =
                true
            // Runs after both success and failure, so the loading overlay is hidden whether or not
            // the custom tab was opened.
            fragment.view?.findViewById<Group>(R.id.loading_container)!!.visibility = View.GONE
        }
    }
}
