/*
 * Shows a bottom sheet whose title, text and optional phone number travel as fragment arguments,
 * so they are restored when the sheet is recreated. newInstance is the way to build it:
 * onViewCreated calls requireArguments, which throws for a sheet created without arguments.
 */
package com.renvodex.te2.core.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvodex.te2.core.R

/**
 * A bottom sheet with a title and an explanation.
 */
class BottomInfoFragment : BottomSheetDialogFragment() {

    /**
     * Inflated without attaching to the container; the framework adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_info_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.bottom_info_title).text = requireArguments().getString(TITLE)
        view.findViewById<TextView>(R.id.bottom_info_description).apply {
            text = requireArguments().getString(DESCRIPTION)
            // With a phone number, tapping the explanation opens the dialer on it.
            requireArguments().getString(PHONE_NUMBER)?.takeIf { it.isNotEmpty() }?.let { phone ->
                setOnClickListener { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
            }
        }
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val DESCRIPTION = "DESCRIPTION"
        private const val PHONE_NUMBER = "PHONE_NUMBER"

        @JvmStatic
        @JvmOverloads
        fun newInstance(title: String, description: String, phoneNumber: String? = null) = BottomInfoFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(DESCRIPTION, description)
                // A null phone number is stored as null, which reads back later as no number, so
                // no click action is set.
                putString(PHONE_NUMBER, phoneNumber)
            }
        }
    }
}
