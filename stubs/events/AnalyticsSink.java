// Stand-in for events.AnalyticsSink of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Records the analytics events it is given; nothing is uploaded.
package events;

import com.qsl.faar.protocol.analytics.ClientEvent;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsSink {

    private final List<ClientEvent> events = new ArrayList<>();

    public synchronized void record(ClientEvent event) {
        events.add(event);
    }

    public synchronized List<ClientEvent> getRecordedEvents() {
        return new ArrayList<>(events);
    }
}
