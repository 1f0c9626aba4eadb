// Stand-in for the services.ServiceInitializer of the proximity/pickup SDK behind com.ralrelix, which
// no Maven Central package serves. Keeps the application context the SDK's services are set up with;
// a second call keeps the first one.
package services;

import android.content.Context;

public final class ServiceInitializer {

    private static Context applicationContext;

    private ServiceInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
