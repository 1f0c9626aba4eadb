/*
 * Keeps a single Room database object per process, built lazily and built again after
 * destroyInstance. Both static methods are synchronized on the class, so a build and a close never
 * interleave. Callers reach each table through the DAO getters on the instance.
 */
package com.renvodex.te2.core.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.renvodex.te2.core.entity.BeaconsEntity;
import com.renvodex.te2.core.entity.GeofenceEntity;
import com.renvodex.te2.core.entity.LocationPermissionsEntity;
import com.renvodex.te2.core.entity.LoggerEventsEntity;
import com.renvodex.te2.core.entity.VenueMonitorEntity;
import com.renvodex.te2.core.tickets.entity.TicketEntity;

/**
 * The app's Room database: the debug log (events and their linked beacon, geofence, venue and
 * permission rows) and the tickets cache. One instance per process, from getAppDatabase.
 */
@Database(entities = {LoggerEventsEntity.class, BeaconsEntity.class, GeofenceEntity.class,
        VenueMonitorEntity.class, LocationPermissionsEntity.class, TicketEntity.class}, version = 2, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "te2-app-database";

    private static AppDatabase INSTANCE;

    public abstract LoggerEventsDAO loggerEventsDAO();

    public abstract BeaconsDAO beaconsDAO();

    public abstract GeofenceDAO geofenceDAO();

    public abstract VenueMonitorDAO venueMonitorDAO();

    public abstract LoggerLocationPermissionsDAO loggerLocationPermissionsDAO();

    public abstract TicketsDAO ticketsDAO();

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            // Built from the application context so the database does not keep an activity alive.
            // On a version change with no migration, Room drops and recreates every table, so the
            // log and the tickets cache start empty.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return INSTANCE;
    }

    public static synchronized void destroyInstance() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        // Cleared even after closing, so the next getAppDatabase builds a fresh database instead
        // of returning a closed one.
        INSTANCE = null;
    }
}
