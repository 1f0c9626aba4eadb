/*
 * An event's title, flags, associated POI ids and a Schedule of Entry slots. associatedPois and
 * schedule start as empty objects rather than null. getEventTimes filters the slots down to those
 * that have a start.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event with its schedule and the points of interest where it takes place.
 */
public class Event implements Serializable {
    private String title;
    private boolean isShow;
    private boolean isPromoted;
    private List<String> associatedPois = new ArrayList<>();
    private Schedule schedule = new Schedule();

    public String getTitle() {
        return title;
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isPromoted() {
        return isPromoted;
    }

    /**
     * The schedule's time slots that have a start.
     */
    public List<Entry> getEventTimes() {
        // Builds a new list on each call and leaves the schedule unchanged; with no entries the
        // result is empty.
        List<Entry> times = new ArrayList<>();
        for (Entry entry : schedule.getEntries()) {
            if (entry.getStart() != null) times.add(entry);
        }
        return times;
    }

    public List<String> getAssociatedPois() {
        return associatedPois;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * The event's time slots.
     */
    public static class Schedule implements Serializable {
        private List<Entry> entries = new ArrayList<>();

        public List<Entry> getEntries() {
            return entries;
        }
    }
}
