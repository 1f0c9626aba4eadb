package io.te2.refapp

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.te2.core.model.User
import io.te2.refapp.user.CarfinderUtils
import io.te2.usercore.PluginListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CarFinderPluginListener(private val refApplication: RefApplication) : PluginListener() {

    /**
     * Does nothing when no navigation listener is set. The cast throws if the current activity is
     * not an AppCompatActivity.
     */
    override fun onSelection(user: User?) {
        val hand = refApplication.navigationListener
        if (hand != null) {
            val currentActivity = refApplication.currentActivity as AppCompatActivity
            hand.showCarFinder(currentActivity)
        }
    }

    override fun onVisible(view: View, user: User?) {
        // Runs on the main dispatcher because it works with the view.
        GlobalScope.launch(Dispatchers.Main) {
            showCarFinderOnVisible(view, refApplication)
        }
    }
}

/**
 * The car finder item's title: it says when a car location is saved.
 */
internal fun carFinderPluginTitle(context: Context): String =
    if (CarfinderUtils.hasCarLocation(context)) {
        context.getString(R.string.user_car_finder_with_location_link)
    } else {
        context.getString(R.string.user_car_finder_link)
    }

/**
 * Brings the item's title up to date with whether a car location is saved now.
 */
private fun showCarFinderOnVisible(view: View, refApplication: RefApplication) {
    view.findViewById<TextView>(R.id.item_title_text_view)?.text = carFinderPluginTitle(refApplication)
}
