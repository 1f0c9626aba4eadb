// Stand-in for com.ralrelix.internal.protocol.LocationUpdate of the proximity/pickup SDK, which no
// Maven Central package serves and the first commit does not hold. The location sent with a pickup
// state change.
package com.ralrelix.internal.protocol;

public class LocationUpdate {

    public float horizontalAccuracy;
    public double latitude;
    public double longitude;
    public long timestamp;
    public int timezoneOffset;

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
}
