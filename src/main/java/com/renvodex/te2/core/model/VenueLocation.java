/*
 * Serializable holder of a venue's coordinates and address text.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * Where a venue is.
 */
public class VenueLocation implements Serializable {
    public double lat;
    public double lon;
    public String address;
}
