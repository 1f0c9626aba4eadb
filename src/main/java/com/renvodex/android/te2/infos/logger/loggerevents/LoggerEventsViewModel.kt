/*
 * Keeps two query LiveData from the logger DAO, one for all events and one for the export filters.
 * Each query method replaces its LiveData, so observers must call the matching getter again
 * afterwards.
 */
package com.renvodex.android.te2.infos.logger.loggerevents

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.LoggerEventsEntity

/**
 * The logger screen's rows from the app database: all events, or those of the chosen export
 * filters. Nothing is read until setAppDatabase has been called.
 */
class LoggerEventsViewModel : ViewModel() {
    private var appDatabase: AppDatabase? = null
    private var unfilteredLoggerEvents: LiveData<List<LoggerEventsEntity>>? = null
    private var filteredLoggerEvents: LiveData<List<LoggerEventsEntity>>? = null

    fun setAppDatabase(appDatabase: AppDatabase) {
        this.appDatabase = appDatabase
    }

    fun unfilterLoggerEvents() {
        // Before setAppDatabase this stores null, and the getter then returns null.
        unfilteredLoggerEvents = appDatabase?.loggerEventsDAO()?.getAllLoggerEvents()
    }

    fun getUnfilteredLoggerEventsLiveData(): LiveData<List<LoggerEventsEntity>>? = unfilteredLoggerEvents

    fun filterExportLoggerEvents(exportFilters: Array<out String?>) {
        // Builds a new LiveData on each call; an observer of the previous one keeps seeing the old
        // filter.
        filteredLoggerEvents = appDatabase?.loggerEventsDAO()?.getLoggerEventsByExportFilter(exportFilters)
    }

    fun getFilteredLoggerEventsLiveData(): LiveData<List<LoggerEventsEntity>>? = filteredLoggerEvents
}
