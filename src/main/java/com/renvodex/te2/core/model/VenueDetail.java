/*
 * Keeps a venue detail whose value arrives as an untyped JSON map; getValueVenueDetail turns that
 * map into the typed ValueVenueDetail, taking only its names list.
 */
package com.renvodex.te2.core.model;

import com.squareup.moshi.Json;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named piece of venue information (a link, a beacon, ordering zones, the home's webcam and weather
 * links...). Its value is a JSON object whose keys depend on the detail.
 */
public class VenueDetail implements Serializable {
    public String id;
    public String label;
    public String description;
    @Json(name = "value")
    public Map<String, Object> value;

    /** The value read as a structured detail: the names of commerce ordering zones; null without a value. */
    public ValueVenueDetail getValueVenueDetail() {
        // Returns null without a value; with a value but no list under "names", it returns a
        // detail whose names stays null.
        if (value == null) return null;
        ValueVenueDetail detail = new ValueVenueDetail();
        Object names = value.get("names");
        if (names instanceof List) {
            detail.names = new ArrayList<>();
            // Each entry becomes text through String.valueOf, so a null entry turns into "null",
            // and a JSON number that Moshi reads as a Double, such as 2, becomes "2.0".
            for (Object name : (List<?>) names) detail.names.add(String.valueOf(name));
        }
        return detail;
    }

    /**
     * The structured value of a detail, such as the names of commerce ordering zones.
     */
    public static class ValueVenueDetail implements Serializable {
        public List<String> names;
    }
}
