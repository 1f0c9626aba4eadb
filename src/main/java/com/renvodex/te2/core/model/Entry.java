/*
 * Read-only time slot with getters and no setters; start or end may be null, and
 * Event.getEventTimes skips slots without a start.
 */
package com.renvodex.te2.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One time slot of an event's schedule.
 */
public class Entry implements Serializable {
    private Date start;
    private Date end;
    private boolean isFullDay;

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isFullDay() {
        return isFullDay;
    }
}
