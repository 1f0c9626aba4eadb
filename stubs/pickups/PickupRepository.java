// Stand-in for pickups.PickupRepository of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Stores pickups by their uuid.
package pickups;

import android.content.Context;

import com.ralrelix.internal.orders.InternalPickup;

public class PickupRepository {

    private final JsonStore store;

    public PickupRepository(Context context) {
        store = new JsonStore(context, "ralrelix_pickups");
    }

    public void save(InternalPickup pickup) {
        store.put(pickup.getPickupUuid(), pickup);
    }
}
