/*
 * Plain single-field holder for a value known only by its label.
 */
package com.renvodex.te2.core.model;

/**
 * A value shown by its label.
 */
public class LabelHolder {
    public String label;
}
