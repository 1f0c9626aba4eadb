/*
 * Lets Room store Date columns as integer milliseconds and read them back, with null kept as null
 * in both directions.
 */
package com.renvodex.te2.core.db;

import androidx.room.TypeConverter;

import java.util.Date;

/** Dates are stored as epoch milliseconds. */
public class DateConverter {
    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }
}
