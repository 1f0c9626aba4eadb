package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A circular geofence of a venue.
 */
public class GeoFence implements Serializable {

}
