/*
 * Finishes itself whenever the management dialog is destroyed outside a configuration change. On
 * first creation it loads the event info of the module's current venue and shows the dialog once
 * for the chosen reservation.
 */
package io.te2.refapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.te2.core.model.FromHomeConfig
import com.solleto.queueing.dto.QueueingReservationState
import io.te2.defaults.views.VQManagementDialog
import io.te2.qsmart.QSmartModule

/**
 * Opened from the notification that a virtual queue reservation expires soon: shows the virtual
 * queue management of the guest's active reservation (the primary one first) and closes with it.
 * With no active reservation left, it closes at once.
 */
class VirtualQueueDetailActivity : AppCompatActivity() {

    private val mapsModuleViewModel: MapsModuleViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the early return, so it also watches the dialog the fragment manager
        // restores after a recreation.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // isChangingConfigurations stops a rotation, which destroys and restores the
                // dialog, from closing the activity.
                if (f is VQManagementDialog && !isChangingConfigurations) finish()
            }
        }, false)
        // After a recreation the fragment manager restores the dialog itself.
        if (savedInstanceState != null) return

        // Waiting for the resumed state means show commits the dialog while the activity's state
        // is not saved; a commit after the state is saved throws.
        lifecycleScope.launchWhenResumed {
            val reservation = try {
                // Only READY and WAITING reservations count. Sorting by primary in descending
                // order puts true before false, so with one primary and one other waiting
                // reservation the primary one is shown.
                QSmartModule.getAllEventInfo(QSmartModule.venueId).reservationMap.values
                    .filter { it.state == QueueingReservationState.READY || it.state == QueueingReservationState.WAITING }
                    .sortedByDescending { it.primary }
                    .firstOrNull()
            } catch (e: Exception) {
                // A failed lookup is treated like having no reservation, so the activity closes.
                e.printStackTrace()
                null
            }
            if (reservation == null) {
                finish()
                return@launchWhenResumed
            }
            // The management screen picks its POI from the virtual queue wait times.
            mapsModuleViewModel.refreshVirtualQueueWaitTimesNow()
            VQManagementDialog.newInstance(FromHomeConfig(reservation.poiId, reservation.id))
                .show(supportFragmentManager, VQManagementDialog::class.java.name)
        }
    }

    companion object {
        @JvmStatic
        fun startIntent(context: Context): Intent = Intent(context, VirtualQueueDetailActivity::class.java)
    }
}
