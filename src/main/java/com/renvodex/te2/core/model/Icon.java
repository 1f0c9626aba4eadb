/*
 * contentDescription gives accessible text for the image at id.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;

/**
 * A marker or tag icon: the image url in id.
 */
public class Icon implements Serializable {
    public String id;
    public String contentDescription;
}
