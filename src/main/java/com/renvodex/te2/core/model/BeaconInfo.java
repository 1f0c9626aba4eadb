/*
 * Identifies a beacon by proximity UUID, major and minor, and also carries an id and an
 * outside-venue flag. equals and hashCode compare only the identifying triple, so two entries with
 * different ids or flags still match. Sets or map keys of beacons therefore collapse such
 * duplicates into one.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A beacon (uuid, major, minor) of a venue or a point of interest.
 */
public class BeaconInfo implements Serializable {
    private String id;
    private String proximityUUID;
    private int major;
    private int minor;
    private boolean outOfVenue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    /** True for a beacon placed outside the venue: seeing it does not mean the device is in the venue. */
    public boolean isOutOfVenue() {
        return outOfVenue;
    }

    /** The same beacon: uuid (in any case), major and minor. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconInfo)) return false;
        BeaconInfo other = (BeaconInfo) o;
        return major == other.major && minor == other.minor
                && (proximityUUID == null ? other.proximityUUID == null : proximityUUID.equalsIgnoreCase(other.proximityUUID));
    }

    @Override
    public int hashCode() {
        // Lower-cases in Locale.ROOT to agree with equalsIgnoreCase in equals: "ABC" and "abc"
        // hash alike, which keeps equal beacons in the same bucket.
        return java.util.Objects.hash(proximityUUID == null ? null : proximityUUID.toLowerCase(java.util.Locale.ROOT), major, minor);
    }
}
