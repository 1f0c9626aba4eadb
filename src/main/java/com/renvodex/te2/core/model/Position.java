/*
 * Map coordinates x and y, unlike Location's latitude and longitude; the empty constructor leaves
 * both at 0.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A point on a venue map.
 */
public class Position implements Serializable {
    public double x;
    public double y;

    public Position() {
    }

    public Position(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
