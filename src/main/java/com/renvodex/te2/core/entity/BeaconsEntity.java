/*
 * Room maps each private field, through its getter and setter, to a column of beacon_logs, next to
 * the inherited eventId key and dateOfLog. Since eventId is the key, the plain insert in
 * BeaconsDAO rejects a second beacon row for the same event. An unset major or minor is stored as
 * 0.
 */
package com.renvodex.te2.core.entity;

import androidx.room.Entity;

/**
 * A beacon transition, linked to its logger_events row by eventId (one row per event).
 */
@Entity(tableName = "beacon_logs")
public class BeaconsEntity extends LinkedLogEntity {
    private String proximityUUID;
    private int major;
    private int minor;
    private String boundaryTransition;

    public String getProximityUUID() {
        return proximityUUID;
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getBoundaryTransition() {
        return boundaryTransition;
    }

    public void setBoundaryTransition(String boundaryTransition) {
        this.boundaryTransition = boundaryTransition;
    }
}
