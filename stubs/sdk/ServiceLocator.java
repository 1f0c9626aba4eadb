// Stand-in for sdk.ServiceLocator of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Holds the SDK's shared stores.
package sdk;

import communication.CommunicationStore;

public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public final CommunicationStore communicationStore = new CommunicationStore();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }
}
