/*
 * Mutable model of a pickup. It holds identifiers, attributes, the current state, and a
 * first-in-first-out queue of state changes the server has not yet confirmed. setAndEnqueueState
 * sets the state and appends a timestamped change, while peek and dequeue work on the oldest
 * entry; the pickup counts as in sync when the queue is empty. It moves between components as a
 * Parcel and as WorkManager Data holding a JSON string. The Parcel constructor must read fields in
 * the same order that writeToParcel writes them. Equality and hashing use only the pickup UUID.
 */
package com.ralrelix.internal.orders;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.Data;

import com.ralrelix.internal.json.JsonReadException;
import com.ralrelix.proguard.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.PickupState;

import json.JsonSerializer;

import parcel.InternalPickupCreator;

import format.Formatter;

import strings.Strings;

/**
 * Internal representation of a pickup, including its state and its pending state changes.
 */
public class InternalPickup implements Keep, Parcelable {

    /**
     * Android uses this creator to rebuild instances from parcels.
     */
    public static final Creator<InternalPickup> CREATOR = new InternalPickupCreator(20);
    /**
     * Bundle key shared by writeToParcel and the Parcel constructor. Both sides must use the same
     * key.
     */
    private static final String PARCEL_PENDING_STATE_CHANGES = "pendingStateChanges";
    private String pickupUuid;
    private String customerId;
    private String placeUuid;
    private Map<String, String> attributes;

    private PickupState state;
    /**
     * The oldest change is at index 0 and new changes go at the end.
     */
    private ArrayList<InternalPickup.PendingStateChange> pendingStateChanges;

    /**
     * Starting with empty collections means the queue methods and getters never have to handle
     * null collections.
     */
    public InternalPickup() {
        this.attributes = new HashMap<>();
        this.pendingStateChanges = new ArrayList<>();
    }

    /**
     * Creates a copy of the given pickup.
     *
     * @param other
     */
    public InternalPickup(InternalPickup other) {
        this.pickupUuid = other.pickupUuid;
        this.customerId = other.customerId;
        this.placeUuid = other.placeUuid;
        this.state = other.state;
        // The map and list are new containers, so adding or removing entries on the copy does not
        // touch the original. The PendingStateChange objects themselves are still shared.
        this.attributes = new HashMap<>(other.attributes);
        this.pendingStateChanges = new ArrayList<>(other.pendingStateChanges);
    }

    public InternalPickup(Parcel parcel) {
        this.pickupUuid = parcel.readString();
        this.customerId = parcel.readString();
        this.placeUuid = parcel.readString();
        // The state travels as its enum name, so valueOf needs a matching PickupState constant.
        this.state = PickupState.valueOf(parcel.readString());
        // The pending-changes bundle is read first and the attributes bundle second, matching the
        // order in writeToParcel.
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        this.pendingStateChanges = bundle.getParcelableArrayList(PARCEL_PENDING_STATE_CHANGES);
        bundle = parcel.readBundle(getClass().getClassLoader());
        this.attributes = new HashMap<>(bundle.size());
        for (String key : bundle.keySet()) {
            this.attributes.put(key, bundle.getString(key));
        }
    }

    /**
     * Returns null when the JSON cannot be read. Callers such as FetchPickupPlaceWorker check for
     * null before using the result.
     */
    public static InternalPickup fromData(Data input) {
        InternalPickup pickup = null;
        try {
            JsonSerializer serializer = new JsonSerializer(true);
            pickup = (InternalPickup) serializer.mapper.read(
                    InternalPickup.class,
                    input.getString("STRING_INTERNAL_PICKUP_JSON"));
        } catch (JsonReadException ignored) {
            // Handled below with null check
        }

        return pickup;
    }

    public Data asData() {
        HashMap<String, Object> map = new HashMap<>();
        // This key must match the one fromData reads.
        map.put("STRING_INTERNAL_PICKUP_JSON",
                JsonSerializer.toJson(0, this));

        Data output = new Data(map);
        Data.toByteArrayInternal(output);
        return output;
    }

    /**
     * Removes and returns the oldest change, or null when the queue is empty. It is synchronized
     * together with peek and setAndEnqueueState.
     */
    public synchronized InternalPickup.PendingStateChange dequeuePendingStateChange() {
        return this.pendingStateChanges.isEmpty() ? null : this.pendingStateChanges.remove(0);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            InternalPickup that = (InternalPickup) o;
            // Only the UUID is compared, and two pickups that both have a null UUID count as
            // equal. hashCode follows the same rule.
            return this.pickupUuid != null ? this.pickupUuid.equals(that.pickupUuid) : that.pickupUuid == null;
        } else {
            return false;
        }
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    /**
     * This returns the live list, so changes made through it alter the queue directly.
     */
    public List<PendingStateChange> getPendingStateChanges() {
        return this.pendingStateChanges;
    }

    public String getPickupUuid() {
        return this.pickupUuid;
    }

    public String getPlaceUuid() {
        return this.placeUuid;
    }

    public PickupState getState() {
        return this.state;
    }

    public long getTimeOfLastPendingServerChangeRequest() {
        // Returns the time the oldest unconfirmed change was queued, or 0 when nothing is pending.
        return this.pendingStateChanges.isEmpty() ? 0L : ((InternalPickup.PendingStateChange) this.pendingStateChanges.get(0)).timestamp;
    }

    public int hashCode() {
        return this.pickupUuid != null ? this.pickupUuid.hashCode() : 0;
    }

    public boolean isArrived() {
        // Both ARRIVED and ARRIVAL_CONFIRMED count as arrived.
        return this.state == PickupState.ARRIVED || this.state == PickupState.ARRIVAL_CONFIRMED;
    }

    public boolean isClosed() {
        return this.state == PickupState.COMPLETED || this.state == PickupState.CANCELLED;
    }

    public boolean isServerInSync() {
        return this.pendingStateChanges.isEmpty();
    }

    public synchronized InternalPickup.PendingStateChange peekPendingStateChange() {
        return this.pendingStateChanges.isEmpty() ? null : (InternalPickup.PendingStateChange) this.pendingStateChanges.get(0);
    }

    public boolean requiresLocation() {
        // A switch on a null enum throws NullPointerException, so state must be set before this is
        // called.
        switch (this.state) {
            case ON_THE_WAY:
            case ARRIVED:
            case AWAITING:
                return true;
            default:
                return false;
        }
    }

    public synchronized void setAndEnqueueState(PickupState state) {
        this.state = state;
        // For example, enqueuing ARRIVED at time t appends (ARRIVED, t) at the end, while peek
        // still returns the oldest earlier change.
        this.pendingStateChanges.add(new InternalPickup.PendingStateChange(state, System.currentTimeMillis()));
    }

    public void setAttributes(Map<String, String> attributes) {
        // Setters store copies, so later changes to the caller's collection do not reach this
        // pickup.
        this.attributes = new HashMap<>(attributes);
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPendingStateChanges(List<InternalPickup.PendingStateChange> pendingStateChanges) {
        this.pendingStateChanges = new ArrayList<>(pendingStateChanges);
    }

    public void setPickupUuid(String pickupUuid) {
        this.pickupUuid = pickupUuid;
    }

    public void setPlaceUuid(String placeUuid) {
        this.placeUuid = placeUuid;
    }

    public void setState(PickupState state) {
        this.state = state;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pickupUuid);
        dest.writeString(this.customerId);
        dest.writeString(this.placeUuid);
        // state must be non-null here, because name() is called on it.
        dest.writeString(this.state.name());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(PARCEL_PENDING_STATE_CHANGES, this.pendingStateChanges);
        dest.writeBundle(bundle);
        bundle = new Bundle();
        // The attributes are flattened into a Bundle of string entries, which the Parcel
        // constructor reads back key by key.
        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        dest.writeBundle(bundle);
    }

    /**
     * One state change waiting for the server: the requested state and the time in milliseconds
     * when it was queued.
     */
    public static class PendingStateChange implements Keep, Parcelable {

        public static final Creator<InternalPickup.PendingStateChange> CREATOR = new PendingStateChangeCreator();
        public long timestamp;
        public PickupState pendingState;
        public PendingStateChange() {

        }

        public PendingStateChange(PickupState pendingState, long timestamp) {
            this.pendingState = pendingState;
            this.timestamp = timestamp;
        }

        public PendingStateChange(Parcel parcel) {
            this.timestamp = parcel.readLong();
            this.pendingState = PickupState.valueOf(parcel.readString());
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                InternalPickup.PendingStateChange that = (InternalPickup.PendingStateChange) o;
                // Two changes are equal only when both the timestamp and the state match.
                return this.timestamp != that.timestamp ? false : this.pendingState == that.pendingState;
            } else {
                return false;
            }
        }

        public PickupState getPendingState() {
            return this.pendingState;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public int hashCode() {
            int result = this.pendingState != null ? this.pendingState.hashCode() : 0;
            // XOR-ing the upper 32 bits into the lower folds the long into an int. For example, a
            // timestamp of 5 gives 31 * stateHash + 5.
            result = 31 * result + (int) (this.timestamp ^ this.timestamp >>> 32);
            return result;
        }

        public void setPendingState(PickupState pendingState) {
            this.pendingState = pendingState;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String toString() {
            return Formatter.format(Strings.newBuilder("PendingStateChange{pendingState=").append(this.pendingState).append(", timestamp="),
                    this.timestamp, '}');
        }

        public void writeToParcel(Parcel dest, int flags) {
            // The timestamp is written before the state name, the same order the Parcel
            // constructor reads them.
            dest.writeLong(this.timestamp);
            dest.writeString(this.pendingState.name());
        }
    }
}
