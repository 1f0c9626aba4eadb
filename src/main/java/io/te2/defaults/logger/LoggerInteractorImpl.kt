/*
 * Gives the logger screen's interactor the database held by the BaseApplication singleton, looked
 * up again on every read.
 */
package io.te2.defaults.logger

import com.renvodex.android.te2.infos.logger.LoggerInteractor
import com.renvodex.te2.core.db.AppDatabase
import io.te2.defaults.BaseApplication

/**
 * Hands the logger screen the app's database.
 */
class LoggerInteractorImpl : LoggerInteractor {
    override val appDb: AppDatabase
        get() = BaseApplication.instance.appDB
}
