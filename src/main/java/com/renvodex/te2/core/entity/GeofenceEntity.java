/*
 * Room maps each field, through its getter and setter, to a column of geofence_logs, next to the
 * inherited eventId key and dateOfLog. The id column is an ordinary value rather than the key, so
 * the same geofence may appear under many events. Latitude and longitude are stored as doubles, 0
 * when unset.
 */
package com.renvodex.te2.core.entity;

import androidx.room.Entity;

/**
 * A geofence transition, linked to its logger_events row by eventId (one row per event). id is the
 * geofence's own id.
 */
@Entity(tableName = "geofence_logs")
public class GeofenceEntity extends LinkedLogEntity {
    private String id;
    private double latitude;
    private double longitude;
    private String boundaryTransition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBoundaryTransition() {
        return boundaryTransition;
    }

    public void setBoundaryTransition(String boundaryTransition) {
        this.boundaryTransition = boundaryTransition;
    }
}
