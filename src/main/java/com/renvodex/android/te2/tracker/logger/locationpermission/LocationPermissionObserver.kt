package com.renvodex.android.te2.tracker.logger.locationpermission

import android.content.Context
import androidx.lifecycle.Observer
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LocationPermissionsEntity

/**
 * Logs the current permission state when it differs from the last recorded one. With nothing
 * recorded yet (null) it does nothing: TrackerModule logs that case through
 * PermissionStaticsLiveDataRepository. The row it writes comes back here equal, so it is logged once.
 */
class LocationPermissionObserver(
    private val currentPermissions: LocationPermissionsEntity,
    private val appDatabase: AppDatabase,
    context: Context,
    repository: LocationPermissionsRepository
) : Observer<LocationPermissionsEntity?> {

    override fun onChanged(value: LocationPermissionsEntity?) {
        if (value != null && value.locationPermission != currentPermissions.locationPermission) {
            LocationPermissionLogTask(appDatabase).execute(currentPermissions)
        }
    }
}
