/*
 * Inserts geofence rows; a repeated eventId aborts the insert.
 */
package com.renvodex.te2.core.db;

import androidx.room.Dao;
import androidx.room.Insert;

import com.renvodex.te2.core.entity.GeofenceEntity;

@Dao
public interface GeofenceDAO {
    @Insert
    void insertLogBeacon(GeofenceEntity entity);
}
