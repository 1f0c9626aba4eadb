/*
 * All three fields stay strings as received, unlike Status, whose waitTime is an int count of
 * minutes.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The status of a point of interest as the server sends it.
 */
public class POICurrentStatus implements Serializable {
    public String waitTime;
    public String lastChanged;
    public String operationalStatus;
}
