/*
 * Shows a bottom sheet dialog with a single message as soon as it is constructed. An optional
 * dismiss text can be shown that closes the sheet when tapped.
 */
package com.renvodex.te2.core.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvodex.te2.core.R

/**
 * Utility class to display a BottomSheetDialog with a simple message
 */
class SimpleMessageBottomSheet(activity: Activity,
                               message: CharSequence,
                               showDismissButton: Boolean = false): BottomSheetDialog(activity) {

    init {
        // The layout is inflated with no parent, then set as the dialog's content below.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.simple_message_bottom_sheet, null)
        val messageText = contentView.findViewById<TextView>(R.id.bottomSheetMessageText) as TextView
        messageText.text = message

        if (showDismissButton) {
            // The dismiss text is only made visible when showDismissButton is true.
            val dismiss = contentView.findViewById<TextView>(R.id.dismissText) as TextView
            dismiss.visibility = View.VISIBLE
            dismiss.setOnClickListener {
                dismiss()
            }
        }
        setContentView(contentView)
        // Because show() runs in init, creating the object displays it, so callers must not call
        // show() again.
        show()
    }
}
