/*
 * Centre in latitude and longitude plus a radius; venueId ties the fence back to its venue.
 */
package com.renvodex.te2.core.model;

/**
 * A circular geofence (metres) around a venue, monitored by the tracker.
 */
public class GeofenceInfo {
    public String id;
    public String venueId;
    public double latitude;
    public double longitude;
    public float radius;
}
