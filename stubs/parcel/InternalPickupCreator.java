// Stand-in for parcel.InternalPickupCreator of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Makes InternalPickup objects from parcels. The constructor's number, which selected the class in
// the SDK's merged creator, has one meaning here.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.internal.orders.InternalPickup;

public class InternalPickupCreator implements Parcelable.Creator<InternalPickup> {

    public InternalPickupCreator(int kind) {
    }

    @Override
    public InternalPickup createFromParcel(Parcel source) {
        return new InternalPickup(source);
    }

    @Override
    public InternalPickup[] newArray(int size) {
        return new InternalPickup[size];
    }
}
