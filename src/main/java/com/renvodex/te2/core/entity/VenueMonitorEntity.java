/*
 * Maps to venue_monitor_logs with the inherited eventId key and dateOfLog. venueId and
 * boundaryTransition are stored as plain text, and a null transition is kept as NULL.
 */
package com.renvodex.te2.core.entity;

import androidx.room.Entity;

/**
 * A venue monitored, entered or exited, linked to its logger_events row by eventId (one row per
 * event). boundaryTransition stays null for the start of monitoring.
 */
@Entity(tableName = "venue_monitor_logs")
public class VenueMonitorEntity extends LinkedLogEntity {
    private String venueId;
    private String boundaryTransition;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getBoundaryTransition() {
        return boundaryTransition;
    }

    public void setBoundaryTransition(String boundaryTransition) {
        this.boundaryTransition = boundaryTransition;
    }
}
