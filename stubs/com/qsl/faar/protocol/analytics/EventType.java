// Stand-in for com.qsl.faar.protocol.analytics.EventType of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The analytics event types, by group.
package com.qsl.faar.protocol.analytics;

public final class EventType {

    private EventType() {
    }

    public enum CONTENT {
        CONTENT_CLICKED
    }
}
