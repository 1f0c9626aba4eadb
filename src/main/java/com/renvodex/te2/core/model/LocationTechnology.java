package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A way a point of interest can be located (beacon, geofence, ...).
 */
public class LocationTechnology implements Serializable {

}
