package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The opening hours of a venue.
 */
public class Hours implements Serializable {

}
