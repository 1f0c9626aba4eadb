package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The currency of a venue.
 */
public class Currency implements Serializable {

}
