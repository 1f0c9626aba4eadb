// Stand-in for the model.PickupState of the proximity/pickup SDK behind com.ralrelix, which no Maven
// Central package serves. The states of a pickup order.
package model;

public enum PickupState {
    OPEN,
    ON_THE_WAY,
    AWAITING,
    ARRIVED,
    ARRIVAL_CONFIRMED,
    COMPLETED,
    CANCELLED
}
