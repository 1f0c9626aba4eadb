/*
 * Plain public-field holder: label is the shown text, url the target, and type the entry kind.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * An entry of a venue's module set (info pages, links).
 */
public class Module implements Serializable {
    public String id;
    public String label;
    public String url;
    /** The entry kind, such as info, separator, json or html. */
    public String type;
}
