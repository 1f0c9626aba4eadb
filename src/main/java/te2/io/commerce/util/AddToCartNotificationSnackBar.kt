/*
 * Shows a Snackbar whose built-in text is hidden and replaced by an inflated add-to-cart layout.
 * After that layout is inserted, config applies margins, a background drawable and elevation, and
 * then the Snackbar is shown. A weak reference to the latest Snackbar is kept so isShowing can
 * check it without keeping its views alive.
 */
package te2.io.commerce.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

object AddToCartNotificationSnackBar {

    private var snackBar: WeakReference<Snackbar>? = null

    fun showAddToCartNotification(context: Context, viewToAttachTo: View) {
        val snackBarDurationLong = Snackbar.LENGTH_LONG
        // The text is empty because the default text view is hidden and the custom view carries
        // the content.
        val snackbar = Snackbar.make(viewToAttachTo, "", snackBarDurationLong)
        snackBar = WeakReference(snackbar)
        val layout = snackbar.view as com.google.android.material.snackbar.Snackbar.SnackbarLayout
        //hide the text
        layout.findViewById<TextView>(R.id.snackbar_text).visibility = View.INVISIBLE
        val inflater = LayoutInflater.from(context)
        // With a null parent, layout params declared on the XML root are not applied.
        val snackView: View = inflater.inflate(te2.io.commerce.R.layout.add_to_cart_snack_bar, null)
        // Padding is cleared so the custom view reaches the Snackbar edges.
        layout.setPadding(0, 0, 0, 0)
        //add the custom view
        layout.addView(snackView, 0)

        if (isShowing()) {
            snackbar.dismiss()
        }

        config(snackbar, context)
        snackbar.show()
    }

    private fun isShowing(): Boolean {
        val sb = snackBar?.get()
        return (sb != null && sb.isShown)
    }

    private fun config(snackBar: com.google.android.material.snackbar.Snackbar, context: Context) {
        //position
        val mlp = snackBar.getView().getLayoutParams() as ViewGroup.MarginLayoutParams
        // These margins are raw pixels, not dp, so their visual size changes with screen density.
        mlp.setMargins(12, 12, 12, 12)
        snackBar.getView().setLayoutParams(mlp)
        //background
        val d = context.getDrawable(te2.io.commerce.R.drawable.bg_snackbar)
        snackBar.getView().setBackground(d)
        //elevation
        ViewCompat.setElevation(snackBar.getView(), 6f)

    }

}
