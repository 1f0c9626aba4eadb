/*
 * Shows an indefinite low-connectivity snackbar with a custom dismiss layout, and can hide it
 * later through a weak reference to the latest one. DelayedBooleanTrueObserver drives such show
 * and hide calls: it reports true only if a LiveData is still true after a delay, and reports
 * false at once.
 */
package io.te2.refapp.connectivity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import io.te2.refapp.R
import java.lang.ref.WeakReference

object ConnectivitySnackBar {

    /**
     * Weak, so this singleton does not keep the snackbar and its views alive; each show replaces
     * it.
     */
    private var snackBar: WeakReference<Snackbar>? = null

    fun showConnectivityErrorMessage(context: Context, viewToAttachTo: View, onSnackBarDismissed: () -> Unit) {
        val connectivitySnackBar =
            Snackbar.make(viewToAttachTo, R.string.low_connectivity_error, Snackbar.LENGTH_INDEFINITE)
        snackBar = WeakReference(connectivitySnackBar)
        val snackbarLayout = connectivitySnackBar.view as Snackbar.SnackbarLayout
        // Hides the built-in message text so only the inflated custom layout is visible.
        snackbarLayout.findViewById<TextView>(R.id.snackbar_text).visibility = (View.INVISIBLE)

        val inflater = LayoutInflater.from(context)
        val snackBarView: View = inflater.inflate(R.layout.network_error_snackbar_layout, null)
        val button = snackBarView.findViewById<Button>(R.id.connectivity_snackbar_dismiss_button)
        button.setText(R.string.dissmiss_button)
        button.setOnClickListener {
            onSnackBarDismissed()
            connectivitySnackBar.dismiss()
        }

        snackbarLayout.setPadding(0, 0, 0, 0)

        // Index 0 puts the custom view first in the snackbar layout, ahead of the hidden text.
        snackbarLayout.addView(snackBarView, 0)
        connectivitySnackBar.show()
    }

    fun unShowConnectivityErrorMessage() {
        // Dismisses only when the snackbar is still referenced and shown; otherwise it does
        // nothing.
        if (snackBar?.get() != null && isShowing()) {
            snackBar?.get()?.dismiss()
        }
    }

    private fun isShowing() = snackBar?.get() != null && snackBar?.get()?.isShown == true

    class DelayedBooleanTrueObserver(
        owner: LifecycleOwner,
        private val booleanLiveData: LiveData<Boolean>,
        private val delayInMilli: Long,
        val function: (Boolean) -> Unit
    ) : Observer<Boolean> {
        init {
            booleanLiveData.observe(owner, this)
        }

        override fun onChanged(t: Boolean?) {
            // The value is checked again when the delay ends, so a true that turns false within
            // delayInMilli never reports true.
            if (t == true) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (booleanLiveData.value == true) {
                        function(true)
                    }
                }, delayInMilli)
            } else {
                function(false)
            }
        }

    }
}
