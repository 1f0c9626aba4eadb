/*
 * A dialog holding nothing but a spinner, drawn on a transparent window.
 */
package com.renvodex.te2.core.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A spinner over the screen while work is in progress; [canBeCanceled] says whether back dismisses it.
 */
class LoadingDialog(context: Context, canBeCanceled: Boolean = true) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        setCancelable(canBeCanceled)
        // Outside taps never dismiss it, even when back may.
        setCanceledOnTouchOutside(false)
        // Hides the dialog frame; skipped when there is no window.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
