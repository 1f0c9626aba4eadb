// Stand-in for sdk.GimbalSdk of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The SDK singleton, made by SdkInitializer.initialize.
package sdk;

import android.content.Context;

import communication.CommunicationManager;

public final class GimbalSdk {

    public static Context applicationContext;
    private static GimbalSdk instance;

    public final CommunicationManager communicationManager;

    private GimbalSdk(Context context) {
        communicationManager = new CommunicationManager(context);
    }

    static synchronized void create(Context context) {
        if (instance == null) {
            applicationContext = context;
            instance = new GimbalSdk(context);
        }
    }

    public static synchronized GimbalSdk getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SdkInitializer.initialize was not called");
        }
        return instance;
    }
}
