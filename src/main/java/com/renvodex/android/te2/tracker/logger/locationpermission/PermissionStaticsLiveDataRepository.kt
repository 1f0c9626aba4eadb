package com.renvodex.android.te2.tracker.logger.locationpermission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LocationPermissionsEntity

/**
 * Logs the location permission state as it stands now, e.g. after the user answered the request.
 */
object PermissionStaticsLiveDataRepository {
    fun logRequestPermissionsData(appDatabase: AppDatabase, context: Context) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val locationPermissionsEntity = LocationPermissionsEntity()
        locationPermissionsEntity.setLocationPermission(if (granted) "Enabled" else "Disabled")
        LocationPermissionLogTask(appDatabase).execute(locationPermissionsEntity)
    }
}
