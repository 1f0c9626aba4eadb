/*
 * An activity that holds the info data provider and module listener passed to it through two
 * setters. Both start as null and stay null until they are set.
 */
package com.renvodex.android.te2.infos

import androidx.appcompat.app.AppCompatActivity
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider

/**
 * An activity of the info module; InfoModule hands it the data provider and listener when it is
 * created.
 */
class InfoModuleActivity : AppCompatActivity() {
    /**
     * This is nullable because the system creates the activity, and the provider only arrives
     * after creation.
     */
    private var infoDataProvider: InfoDataProvider? = null
    private var moduleListener: InfoModuleListener? = null

    fun setInfoDataProvider(infoDataProvider: InfoDataProvider) {
        this.infoDataProvider = infoDataProvider
    }

    /**
     * Passing null clears the listener.
     */
    fun setModuleListener(moduleListener: InfoModuleListener?) {
        this.moduleListener = moduleListener
    }
}
