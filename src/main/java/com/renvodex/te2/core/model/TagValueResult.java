/*
 * Server form of a tag. The Json annotation maps the uiVisible key onto the field isUiVisible,
 * which Moshi would otherwise read under its own name.
 */
package com.renvodex.te2.core.model;

import com.squareup.moshi.Json;
import java.io.Serializable;
import java.util.List;

/**
 * A tag of a point of interest as the server sends it.
 */
public class TagValueResult implements Serializable {
    public String label;
    public String valueLabel;
    public String value;
    @Json(name = "uiVisible")
    public boolean isUiVisible;
    public int displayOrder;
    public Action action;
    public List<Image> icons;
}
