/*
 * Maps to logger_events, with every field a column read and written through its getter and setter.
 * type and data are free text. dateOfLog is stored as milliseconds through DateConverter and
 * drives the newest-first order, with id breaking ties.
 */
package com.renvodex.te2.core.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One row of the debug log. filter is the group shown to the user, exportFilter the key the
 * logger screen filters on; the beacon, geofence, venue and permission rows point here by eventId.
 */
@Entity(tableName = "logger_events")
public class LoggerEventsEntity {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String type;
    private String data;
    private Date dateOfLog;
    private String filter;
    private String exportFilter;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getDateOfLog() {
        return dateOfLog;
    }

    public void setDateOfLog(Date dateOfLog) {
        this.dateOfLog = dateOfLog;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getExportFilter() {
        return exportFilter;
    }

    public void setExportFilter(String exportFilter) {
        this.exportFilter = exportFilter;
    }
}
