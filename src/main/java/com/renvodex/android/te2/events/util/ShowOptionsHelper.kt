/*
 * Keeps at most one options dialog open app-wide. showOptions dismisses any earlier dialog, and
 * the dialog stays referenced here until dismissOptions or the next showOptions.
 */
package com.renvodex.android.te2.events.util

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * A list of options to pick one from (locations of an event, times to add to the calendar), shown
 * one at a time.
 */
object ShowOptionsHelper {

    interface OnOptionSelectedListener {
        fun onOptionSelected(position: Int)
    }

    private var dialog: AlertDialog? = null

    /**
     * titleRes 0 shows no title. The anchor is the screen the options belong to.
     */
    fun showOptions(context: Context, options: List<String>, anchor: View, titleRes: Int,
                    listener: OnOptionSelectedListener) {
        dismissOptions()
        // The dialog is built from the anchor's context, while the title string is read from
        // context.
        val builder = AlertDialog.Builder(anchor.context)
                .setItems(options.toTypedArray()) { _, which -> listener.onOptionSelected(which) }
        if (titleRes != 0) {
            builder.setTitle(context.getString(titleRes, ""))
        }
        // The listener receives the index into options of the tapped row.
        dialog = builder.show()
    }

    fun dismissOptions() {
        dialog?.dismiss()
        dialog = null
    }
}
