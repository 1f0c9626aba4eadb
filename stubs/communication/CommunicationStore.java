// Stand-in for the communication store of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The communications delivered so far, by id.
package communication;

import com.ralrelix.internal.communication.InternalCommunication;

import java.util.HashMap;
import java.util.Map;

public class CommunicationStore {

    private final Map<String, InternalCommunication> communications = new HashMap<>();

    public synchronized void save(InternalCommunication communication) {
        communications.put(communication.getIdentifier(), communication);
    }

    public synchronized InternalCommunication find(String identifier) {
        return communications.get(identifier);
    }
}
