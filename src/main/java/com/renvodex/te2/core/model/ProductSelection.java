/*
 * One titled section of a Menu; products stays null when absent.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of a menu's products.
 */
public class ProductSelection implements Serializable {
    public String title;
    public List<Product> products;
}
