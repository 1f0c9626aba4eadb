// Stand-in for pickupstatus.PickupEmitter of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Sends each pickup update (or error) to the app as a broadcast within its own package.
package pickupstatus;

import android.content.Context;
import android.content.Intent;

import com.ralrelix.internal.orders.InternalPickup;

public final class PickupEmitter {

    public static final String ACTION_PICKUP_UPDATE = "com.ralrelix.action.PICKUP_UPDATE";

    private PickupEmitter() {
    }

    public static void emit(Context context, InternalPickup pickup, String errorMessage) {
        Intent intent = new Intent(ACTION_PICKUP_UPDATE).setPackage(context.getPackageName());
        if (pickup != null) {
            intent.putExtra("pickup", pickup);
        }
        if (errorMessage != null) {
            intent.putExtra("error", errorMessage);
        }
        context.sendBroadcast(intent);
    }
}
