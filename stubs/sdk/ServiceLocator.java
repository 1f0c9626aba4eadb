// Stand-in for sdk.ServiceLocator of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Holds the SDK's shared stores and services; those that need the application context are made on
// first use, after SdkInitializer.initialize.
package sdk;

import android.support.v4.media.b_2;

import communication.CommunicationStore;
import network.NetworkServices;
import network.UrlBuilder;
import network.UrlBuilderImpl;
import services.ServiceInitializer;

public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public final CommunicationStore communicationStore = new CommunicationStore();
    public final NetworkServices networkServices = new NetworkServices();
    public UrlBuilder urlBuilder;
    private b_2 pickupServices;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        INSTANCE.makeContextServices();
        return INSTANCE;
    }

    private synchronized void makeContextServices() {
        if (pickupServices == null && ServiceInitializer.getApplicationContext() != null) {
            pickupServices = new b_2(ServiceInitializer.getApplicationContext());
            urlBuilder = new UrlBuilderImpl(ServiceInitializer.getApplicationContext());
        }
    }

    public synchronized b_2 getPickupServices() {
        return pickupServices;
    }
}
