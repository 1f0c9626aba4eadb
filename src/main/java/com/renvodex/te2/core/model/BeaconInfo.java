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
}
