// Stand-in for com.qsl.faar.protocol.analytics.ClientEvent of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// One analytics event: its type, the communication it is about and when it happened.
package com.qsl.faar.protocol.analytics;

public class ClientEvent {

    private final String type;
    private final String communicationId;
    private final long timestamp;

    public ClientEvent(String type, String communicationId, long timestamp) {
        this.type = type;
        this.communicationId = communicationId;
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
