/*
 * Holds the venue JSON the server returns, read through Gson's SerializedName names: one venue
 * with its id, its strings as a key-to-text map, and its list of details. A field stays null when
 * the JSON lacks it, so callers get null from that getter.
 */
package biz.te2.seasonpasses.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The venue's season pass content as the server sends it: its strings and details. */
public class VenueInfo {

    @SerializedName("venue")
    Venue venue;

    public Venue getVenue() {
        return venue;
    }

    public static class Venue {

        @SerializedName("id")
        String id;

        @SerializedName("messages")
        Map<String, String> messages;

        @SerializedName("details")
        List<Detail> details;

        public String getId() {
            return id;
        }

        public Map<String, String> getMessages() {
            return messages;
        }

        public List<Detail> getDetails() {
            return details;
        }
    }
}
