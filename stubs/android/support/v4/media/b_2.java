// Stand-in for the pickup services container of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// (named as the tree's files name it). b is the application context, h the shared
// CentralPickupManager once made, c() and d() the place and pickup repositories.
package android.support.v4.media;

import android.content.Context;

import pickups.PickupPlaceRepository;
import pickups.PickupRepository;

public class b_2 {

    public Object b;
    public Object h;
    private final PickupPlaceRepository placeRepository;
    private final PickupRepository pickupRepository;

    public b_2(Context context) {
        b = context;
        placeRepository = new PickupPlaceRepository(context);
        pickupRepository = new PickupRepository(context);
    }

    public PickupPlaceRepository c() {
        return placeRepository;
    }

    public PickupRepository d() {
        return pickupRepository;
    }
}
