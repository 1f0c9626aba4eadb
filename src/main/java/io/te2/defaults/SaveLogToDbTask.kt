/*
 * Inserts one log entity through the logger DAO on AsyncTask's background thread.
 */
package io.te2.defaults

import android.os.AsyncTask
import com.renvodex.te2.core.entity.LoggerEventsEntity

/**
 * Writes one debug-log row to the app database off the main thread.
 */
class SaveLogToDbTask(private val entity: LoggerEventsEntity) : AsyncTask<Void, Void, Void>() {

    /**
     * An AsyncTask instance executes only once, so each row needs a new task.
     */
    override fun doInBackground(vararg params: Void?): Void? {
        BaseApplication.instance.appDB.loggerEventsDAO().insertLogEvent(entity)
        return null
    }
}
