package com.renvodex.te2.core.model;

import com.squareup.moshi.Json;
import java.io.Serializable;
import java.util.List;

/**
 * A named piece of venue information (a link, a beacon, ordering zones...).
 */
public class VenueDetail implements Serializable {
    public String id;
    public String label;
    public String description;
    @Json(name = "value")
    public ValueVenueDetail valueVenueDetail;

    /**
     * The structured value of a detail, such as the names of commerce ordering zones.
     */
    public static class ValueVenueDetail implements Serializable {
        public List<String> names;
    }
}
