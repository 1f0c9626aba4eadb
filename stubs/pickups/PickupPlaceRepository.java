// Stand-in for pickups.PickupPlaceRepository of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Stores pickup places by their uuid.
package pickups;

import android.content.Context;

import com.ralrelix.internal.orders.PickupPlace;

public class PickupPlaceRepository {

    private final JsonStore store;

    public PickupPlaceRepository(Context context) {
        store = new JsonStore(context, "ralrelix_pickup_places");
    }

    public void save(PickupPlace place) {
        store.put(place.getUuid(), place);
    }
}
