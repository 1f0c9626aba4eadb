/*
 * lastChanged is kept as the server's string and is not parsed here.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * The wait time of a point of interest.
 */
public class Status implements Serializable {
    /** Minutes; -1 when the server gave none. */
    public int waitTime = -1;
    public String lastChanged;
}
