/*
 * price is a String, so it keeps whatever formatting it arrives with, and arithmetic on it would
 * need parsing.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A product on a menu or in a store.
 */
public class Product implements Serializable {
    public String id;
    public String title;
    public String description;
    public String price;
    public String label;
    public String type;
    public String purchaseLink;
}
