/*
 * Writes and reads the debug log's main table. Both queries are live: Room runs them again
 * whenever logger_events changes. Rows with the same dateOfLog fall back to the higher id first,
 * which is the one inserted later.
 */
package com.renvodex.te2.core.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.renvodex.te2.core.entity.LoggerEventsEntity;

import java.util.List;

@Dao
public interface LoggerEventsDAO {
    /** Returns the new row's id, which the linked rows store as their eventId. */
    @Insert
    long insertLogEvent(LoggerEventsEntity entity);

    /** Newest first. */
    @Query("SELECT * FROM logger_events ORDER BY dateOfLog DESC, id DESC")
    LiveData<List<LoggerEventsEntity>> getAllLoggerEvents();

    /** The events whose exportFilter is one of the given keys, newest first. */
    @Query("SELECT * FROM logger_events WHERE exportFilter IN (:exportFilters) ORDER BY dateOfLog DESC, id DESC")
    LiveData<List<LoggerEventsEntity>> getLoggerEventsByExportFilter(String[] exportFilters);
}
