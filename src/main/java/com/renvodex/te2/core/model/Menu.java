/*
 * A titled menu whose products are grouped into ProductSelection sections.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A menu of a point of interest.
 */
public class Menu implements Serializable {
    public String title;
    public List<ProductSelection> productSelections;
}
