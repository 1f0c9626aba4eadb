/*
 * Shows a bottom sheet about fast-track validation whose description contains a tappable phrase
 * leading to the guest recovery screen. The venue id travels from newInstance through the
 * arguments bundle into onCreate, and is handed to GuestRecoveryFragment when the phrase is
 * tapped. onCreateView fills in the title and description, then turns the phrase into a coloured
 * clickable span. Tapping the span swaps the activity's container and dismisses the sheet.
 */
package io.te2.qsmart

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.example.qsmart.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.te2.qsmart.fragment.GuestRecoveryFragment

class FastTrackValidationToolTipDialogFragment : BottomSheetDialogFragment() {

    private lateinit var fastTrackPluginViewModel: FastTrackPluginViewModel
    private var venueId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogTheme) //Applying the custom theme
        arguments?.let {
            // Reads the key written by newInstance; without arguments, venueId stays null.
            venueId = it.getString("paramVenueId")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fastTrackPluginViewModel = ViewModelProviders.of(requireActivity()).get(FastTrackPluginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_fast_track_tool_tip_validation, container, false)

        val virtualQueueText: String = getString(R.string.virtual_queue_label)

        view.findViewById<TextView>(R.id.tool_tip_title).text = getString(R.string.fast_track_tooltip_title_validation, virtualQueueText)

        val descriptionTV: TextView = view.findViewById(R.id.description_tv)
        // getText keeps any styling from the string resource, and the SpannableString built in
        // makeTextLink carries that styling over.
        descriptionTV.text = getText(R.string.fast_track_tooltip_description_validation)

        val whyTextString: String = getString(R.string.fast_track_tooltip_spannable_text)
        makeTextLink(descriptionTV, whyTextString)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dismissButton: TextView = this.view?.findViewById<TextView>(R.id.fast_track_tooltip_dismiss) as TextView

        dismissButton.setOnClickListener {
            dismiss()
        }
    }

    private fun dismissTooltip() {
        dismiss()
    }
    private fun makeTextLink(textView: TextView, linkText: String) {
        val ss = SpannableString(textView.text)

        val textColor = resources.getColor(R.color.colorNav)

        val click: ClickableSpan = object : ClickableSpan() {
            override fun onClick(tv: View) {

                // addToBackStack lets Back return to the previous screen. The sheet is dismissed
                // afterwards so it does not stay over the new fragment.
                requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.container, GuestRecoveryFragment.newInstance(venueId))
                        .addToBackStack("")
                        .commit()

                //Dismissing the tooltip after navigating to guest recovery.
                dismissTooltip()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after super, which applies the link colour and underline, so this colour
                // replaces the default link colour while the underline stays.
                ds.color = textColor
            }
        }
        // The span covers the first occurrence of linkText. For example, if it starts at index 40
        // and is 3 characters long, the span runs from 40 to 43, end exclusive. linkText must
        // occur in the text for the range to be valid.
        val linkStartIndex = ss.indexOf(linkText)
        val linkStopIndex = linkStartIndex + linkText.length
        ss.setSpan(click, linkStartIndex, linkStopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = ss
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan. The
        // transparent highlight hides the highlight shown on press.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.highlightColor = Color.TRANSPARENT
    }

    companion object {
        const val TAG = "FastTrackHelpToolTipDialogFragment"

        @JvmStatic
        fun newInstance(venueId: String) = FastTrackValidationToolTipDialogFragment().apply {
            arguments = Bundle().apply {
                putString("paramVenueId", venueId)
            }
        }
    }
}
