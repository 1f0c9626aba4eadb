/*
 * Turns the activation tooltip's callback into a reload of the fast-track passes. The reload runs
 * in the activity's lifecycle scope, so it is cancelled if the activity is destroyed first. The
 * context argument is not used.
 */
package io.te2.refapp

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.te2.qsmart.QSmartModule
import kotlinx.coroutines.launch

/**
 * What the activation tooltip of the virtual queue management does once passes are activated:
 * reloads the fast track passes, so the pass views show them active.
 */
class ActivateTooltipCallback(
    private val activity: AppCompatActivity
) : (Context?) -> Unit {

    override fun invoke(context: Context?) {
        activity.lifecycleScope.launch { QSmartModule.refreshFastTrackPasses() }
    }
}
