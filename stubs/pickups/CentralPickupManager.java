// Stand-in for pickups.CentralPickupManager of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The pickup manager the workers share, made once on the pickup services container.
package pickups;

import android.content.Context;

public class CentralPickupManager {

    public final Context context;
    public final Object services;

    public CentralPickupManager(Context context, Object services) {
        this.context = context;
        this.services = services;
    }
}
