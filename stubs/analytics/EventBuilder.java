// Stand-in for analytics.EventBuilder of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Builds the analytics event for a communication, to be recorded by its sink.
package analytics;

import com.qsl.faar.protocol.analytics.ClientEvent;
import com.ralrelix.internal.communication.InternalCommunication;

import events.AnalyticsSink;

public class EventBuilder {

    public final AnalyticsSink sink;

    public EventBuilder(AnalyticsSink sink) {
        this.sink = sink;
    }

    public ClientEvent buildEvent(InternalCommunication communication, String type) {
        return new ClientEvent(type, communication.getIdentifier(), System.currentTimeMillis());
    }
}
