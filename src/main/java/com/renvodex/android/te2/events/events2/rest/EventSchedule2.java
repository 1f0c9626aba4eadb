/*
 * A mutable holder for one schedule. Equality and hashing use all four fields, so two schedules
 * with the same event id, times and full-day flag are equal.
 */
package com.renvodex.android.te2.events.events2.rest;

import java.util.Date;
import java.util.Objects;

/**
 * One schedule of an event: its start and end, and whether it lasts the whole day.
 */
public class EventSchedule2 {
    public String eventId;
    public Date start;
    public Date end;
    public boolean isFullDay;

    public EventSchedule2(String eventId, Date start, Date end, boolean isFullDay) {
        this.eventId = eventId;
        this.start = start;
        this.end = end;
        this.isFullDay = isFullDay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventSchedule2)) return false;
        EventSchedule2 that = (EventSchedule2) o;
        return isFullDay == that.isFullDay && Objects.equals(eventId, that.eventId)
                && Objects.equals(start, that.start) && Objects.equals(end, that.end);
    }

    @Override
    public int hashCode() {
        // The fields are public and mutable, so a schedule must not be changed while it is held in
        // a hashed set or map.
        return Objects.hash(eventId, start, end, isFullDay);
    }
}
