/*
 * Category tree node: children nest sub-categories as objects, while parent is only a String, not
 * a reference.
 */
package com.renvodex.te2.core.model;

import java.util.List;

/**
 * A map category with its points of interest and sub-categories.
 */
public class Category {
    public String id;
    public String label;
    public Icon icon;
    public String parent;
    public String filterDescription;
    public List<Poi> pois;
    public List<Category> children;
}
