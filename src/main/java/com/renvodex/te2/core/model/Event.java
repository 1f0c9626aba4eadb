package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event with its schedule and the points of interest where it takes place.
 */
public class Event implements Serializable {
    private List<String> associatedPois = new ArrayList<>();
    private Schedule schedule = new Schedule();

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
