/*
 * Keeps one process-wide repository that samples the current fine-location permission and watches
 * the last permission row stored in the database. On construction it builds an entity holding the
 * present state and passes it, with the database, context and this repository, to an observer
 * attached forever to that LiveData.
 */
package com.renvodex.android.te2.tracker.logger.locationpermission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import com.renvodex.android.te2.tracker.util.DateUtil
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LocationPermissionsEntity

class LocationPermissionsRepository private constructor(context: Context, appDatabase: AppDatabase) {
    var recorderdPermissionsLiveData: LiveData<LocationPermissionsEntity>? = null
    /**
     * Declared after the field above so that its null initializer runs first. In the reverse
     * order, that initializer would wipe out the value set inside initLocationLiveData.
     */
    val locationPermissionsMutableLiveData = initLocationLiveData(context, appDatabase)

    private fun initLocationLiveData(context: Context, appDatabase: AppDatabase): LiveData<LocationPermissionsEntity> {
        // The state is sampled once here, so later grants or revocations do not change this
        // entity.
        val permissions = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationPermissionsEntity = LocationPermissionsEntity()
        locationPermissionsEntity.setDateOfLog(DateUtil.getTodayPlusDays(0))
        if (permissions == PackageManager.PERMISSION_GRANTED) {
            locationPermissionsEntity.setLocationPermission("Enabled")
        } else {
            locationPermissionsEntity.setLocationPermission("Disabled")
        }

        recorderdPermissionsLiveData = appDatabase.loggerLocationPermissionsDAO().getLastPermissionRecorded()
        recorderdPermissionsLiveData!!.observeForever(LocationPermissionObserver(locationPermissionsEntity, appDatabase, context, this))
        return recorderdPermissionsLiveData as LiveData<LocationPermissionsEntity>
    }

    companion object {
        private val TAG = "LocationPermissionTAG"
        private var sLocationRepository: LocationPermissionsRepository? = null

        /**
         * After the first call, the stored instance is returned and the arguments are ignored.
         */
        fun getInstance(context: Context, appDatabase: AppDatabase): LocationPermissionsRepository {
            if (sLocationRepository == null) {
                sLocationRepository = LocationPermissionsRepository(context, appDatabase)
            }
            return sLocationRepository as LocationPermissionsRepository
        }
    }
}
