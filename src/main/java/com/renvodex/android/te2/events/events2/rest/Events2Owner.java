/*
 * A plain holder with public fields, filled from the response.
 */
package com.renvodex.android.te2.events.events2.rest;

/**
 * The owner of an event as the events API names it.
 */
public class Events2Owner {
    public String id;
    public String label;
}
