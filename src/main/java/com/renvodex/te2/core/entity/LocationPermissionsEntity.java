/*
 * Maps to location_permission_logs with the inherited eventId and dateOfLog.
 * LoggerLocationPermissionsDAO treats the row with the highest eventId as the current state.
 */
package com.renvodex.te2.core.entity;

import androidx.room.Entity;

/**
 * A recorded location permission state ("Enabled" or "Disabled"), linked to its logger_events row
 * by eventId (one row per event).
 */
@Entity(tableName = "location_permission_logs")
public class LocationPermissionsEntity extends LinkedLogEntity {
    private String locationPermission;

    public String getLocationPermission() {
        return locationPermission;
    }

    public void setLocationPermission(String locationPermission) {
        this.locationPermission = locationPermission;
    }
}
