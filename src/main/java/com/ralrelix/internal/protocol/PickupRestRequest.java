/*
 * Holds the JSON-style body posted to the pickup state endpoints as public fields with plain
 * getters and setters. The nested Pickup carries the place uuid, the attributes and the state
 * being requested.
 */
package com.ralrelix.internal.protocol;

import java.util.Map;

import model.PickupState;

/**
 * POJO that represents the variant of Pickup entity that is used in requests to the server
 */
public class PickupRestRequest {

    public String reason;

    public Pickup pickup;
    /**
     * PickupSyncWorker sets this to true when the requested state is AWAITING or
     * ARRIVAL_CONFIRMED.
     */
    public boolean awaitingItem;
    /**
     * Left null when no location fix was available at send time.
     */
    public LocationUpdate currentLocation;
    /**
     * The ETA fields and reason are not set by PickupSyncWorker, so in its requests they keep the
     * Java defaults of 0 and null.
     */
    public float etaDistance;
    public float etaTime;

    public boolean isAwaitingItem() {
        return awaitingItem;
    }

    public void setAwaitingItem(boolean awaitingItem) {
        this.awaitingItem = awaitingItem;
    }

    public LocationUpdate getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LocationUpdate currentLocation) {
        this.currentLocation = currentLocation;
    }

    public float getEtaDistance() {
        return etaDistance;
    }

    public void setEtaDistance(float etaDistance) {
        this.etaDistance = etaDistance;
    }

    public float getEtaTime() {
        return etaTime;
    }

    public void setEtaTime(float etaTime) {
        this.etaTime = etaTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Pickup getPickup() {
        return pickup;
    }

    public void setPickup(Pickup pickup) {
        this.pickup = pickup;
    }

    public static class Pickup {

        public String placeUuid;
        public Map<String, String> attributes;
        /**
         * Holds the pending target state of the change being sent, not the pickup's current state.
         */
        public PickupState state;

        public String getPlaceUuid() {
            return placeUuid;
        }

        public void setPlaceUuid(String placeUuid) {
            this.placeUuid = placeUuid;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }

        public void setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
        }

        public PickupState getState() {
            return state;
        }

        public void setState(PickupState state) {
            this.state = state;
        }
    }
}
