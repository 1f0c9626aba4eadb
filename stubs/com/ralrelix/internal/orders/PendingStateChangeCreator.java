// Stand-in for com.ralrelix.internal.orders.PendingStateChangeCreator of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// The first commit does not hold it. Makes InternalPickup.PendingStateChange objects from parcels.
package com.ralrelix.internal.orders;

import android.os.Parcel;
import android.os.Parcelable;

class PendingStateChangeCreator implements Parcelable.Creator<InternalPickup.PendingStateChange> {

    @Override
    public InternalPickup.PendingStateChange createFromParcel(Parcel source) {
        return new InternalPickup.PendingStateChange(source);
    }

    @Override
    public InternalPickup.PendingStateChange[] newArray(int size) {
        return new InternalPickup.PendingStateChange[size];
    }
}
