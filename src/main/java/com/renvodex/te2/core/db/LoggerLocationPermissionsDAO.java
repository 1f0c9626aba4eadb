/*
 * Records location permission states and watches the latest one. Ordering by eventId picks the
 * newest, since eventId comes from the generated ids of logger_events, which grow with each
 * insert.
 */
package com.renvodex.te2.core.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.renvodex.te2.core.entity.LocationPermissionsEntity;

@Dao
public interface LoggerLocationPermissionsDAO {
    @Insert
    void insertLoggerHasPermissions(LocationPermissionsEntity entity);

    /** The latest recorded state; holds null while none has been recorded. */
    @Query("SELECT * FROM location_permission_logs ORDER BY eventId DESC LIMIT 1")
    LiveData<LocationPermissionsEntity> getLastPermissionRecorded();
}
