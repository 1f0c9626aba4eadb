package io.te2.refapp

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.renvodex.te2.core.model.User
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
