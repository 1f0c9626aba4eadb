/*
 * Holds tracker tuning read from the server in plain public fields grouped by concern: beacon
 * scanning, two location-update profiles, an accuracy gate and the upload delay.
 */
package com.renvodex.te2.core.model;

/**
 * The app's tracker settings served by the app server: beacon scan periods (seconds), location
 * update intervals (seconds) and distances (metres), the accuracy a location must reach to be sent
 * (-1: none given) and the tracker's upload delay (seconds).
 */
public class AppConfig {
    public BeaconConfig beacon;
    public LocationUpdates mapModeLocationUpdates;
    public LocationUpdates normalLocationUpdates;
    /**
     * Starts at -1, so a config that lacks this value keeps the no-threshold setting.
     */
    public float locationUpdateAccuracyThreshold = -1f;
    public TrackerSettings tracker;

    public static class BeaconConfig {
        public float insideVenueForegroundScanPeriod;
        public float insideVenueForegroundBetweenScanPeriod;
        public float insideVenueBackgroundScanPeriod;
        public float insideVenueBackgroundBetweenScanPeriod;
    }

    public static class LocationUpdates {
        public long interval;
        public long fastestInterval;
        public float distanceFilter;
    }

    public static class TrackerSettings {
        public int uploadDelay;
    }
}
