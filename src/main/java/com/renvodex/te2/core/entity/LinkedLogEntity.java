/*
 * Has no @Entity of its own; Room copies these two columns into each subclass's table. eventId is
 * not generated, so it must be set from the result of insertLogEvent before inserting, or it stays
 * 0.
 */
package com.renvodex.te2.core.entity;

import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The columns shared by the rows that detail a logger_events row: its id (one row per event) and
 * the log date.
 */
public abstract class LinkedLogEntity {
    @PrimaryKey
    private long eventId;
    private Date dateOfLog;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public Date getDateOfLog() {
        return dateOfLog;
    }

    public void setDateOfLog(Date dateOfLog) {
        this.dateOfLog = dateOfLog;
    }
}
