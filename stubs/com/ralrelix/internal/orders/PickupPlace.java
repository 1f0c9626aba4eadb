// Stand-in for com.ralrelix.internal.orders.PickupPlace of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The first commit does not hold it. A place where orders are picked up, as the server sends it.
package com.ralrelix.internal.orders;

public class PickupPlace {

    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
