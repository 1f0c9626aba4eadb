// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker), which no Maven
// Central package serves. Each hit sent is recorded, with the tracker's id and current screen name.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        // Only the flag is kept; the library also reports uncaught exceptions once this is on.
        exceptionReporting = enable;
    }

    public synchronized boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    /** Records the hit; "&tid" and "&cd" (screen name) are added as the library adds them. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
    }

    /**
     * Not in the library's Tracker; gives a copy of the hits sent so far.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
