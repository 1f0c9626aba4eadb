/*
 * Plain single-field holder for a reference carried only as an id.
 */
package com.renvodex.te2.core.model;

/**
 * A reference to another item by its id.
 */
public class IdHolder {
    public String id;
}
