/*
 * Shows a long-duration Material snackbar anchored to the given view, with the shuttle message
 * taken from resources.
 */
package com.renvodex.android.te2.maps.view

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.renvodex.android.te2.maps.R

/**
 * Tells, in a snackbar over view, that the destination can only be reached by shuttle.
 */
class UnwalkableDestinationSnackbar(private val context: Context, private val view: View) {

    fun show() {
        Snackbar.make(view, context.getString(R.string.shuttle_required_message), Snackbar.LENGTH_LONG).show()
    }
}
