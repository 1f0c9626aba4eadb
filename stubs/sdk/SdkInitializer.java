// Stand-in for sdk.SdkInitializer of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Sets up the SDK's services and singleton once, with the application context.
package sdk;

import android.content.Context;

import services.ServiceInitializer;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
        ServiceInitializer.initialize(context);
        GimbalSdk.create(ServiceInitializer.getApplicationContext());
    }
}
