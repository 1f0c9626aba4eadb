/*
 * Pairs a POI with the marker drawable loaded for it later; only the drawable can change.
 */
package com.renvodex.android.te2.maps.poi;

import android.graphics.drawable.Drawable;

import androidx.core.util.Pair;

import com.renvodex.te2.core.model.Poi;

/**
 * A POI on the map with its marker drawable (keyed by the icon id it was loaded for).
 */
public class MapPoiWrapper {

    private final Poi poi;
    /**
     * Null until setDrawable is called. The pair's first value is the icon id the drawable was
     * loaded for.
     */
    private Pair<String, Drawable> drawable;

    public MapPoiWrapper(Poi poi) {
        this.poi = poi;
    }

    public Poi getPoi() {
        return poi;
    }

    public Pair<String, Drawable> getDrawable() {
        return drawable;
    }

    public void setDrawable(Pair<String, Drawable> drawable) {
        this.drawable = drawable;
    }
}
