/*
 * One entry of that list: its id, label and images.
 */
package com.renvodex.android.te2.events.events2.rest;

import com.renvodex.te2.core.model.Image2;
import java.util.List;

public class Events2Category {
    public String id;
    public String label;
    public List<Image2> images;
}
