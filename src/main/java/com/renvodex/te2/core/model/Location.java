/*
 * Plain coordinate holder. The no-argument constructor leaves lat, lon and horizontalAccuracy at
 * 0, which Poi's latitude and longitude also report for a missing location.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A geographic location.
 */
public class Location implements Serializable {
    public double lat;
    public double lon;
    public float horizontalAccuracy;

    public Location() {
    }

    public Location(double lat, double lon, float horizontalAccuracy) {
        this.lat = lat;
        this.lon = lon;
        this.horizontalAccuracy = horizontalAccuracy;
    }
}
