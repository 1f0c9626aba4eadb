/*
 * Gives the logger screen the app database that holds the logged events.
 */
package com.renvodex.android.te2.infos.logger

import com.renvodex.te2.core.db.AppDatabase

/**
 * What the logger screen needs from its host: the app database it reads the log rows from.
 */
interface LoggerInteractor {
    val appDb: AppDatabase
}
