/*
 * Keeps one process-wide InfoModule in a companion field. Once it is registered as an activity
 * lifecycle callback on the Application, it hands its data provider and listener to each
 * InfoModuleActivity as that activity is created. Callers create or fetch it through getInstance,
 * optionally with a config that builds the provider and listener, and read it later through
 * instance. A bridge for park hours and the current venue is also kept in the companion.
 */
package com.renvodex.android.te2.infos

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.infos.dataprovider.InfoModuleConfig
import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.openinghours.ParkHoursData

class InfoModule private constructor() : Application.ActivityLifecycleCallbacks {

    internal lateinit var infoDataProvider: InfoDataProvider
    private lateinit var config: InfoModuleConfig
    private var moduleListener: InfoModuleListener? = null

    /**
     * Builds the data provider from the config and takes the config's listener. It also publishes
     * itself as the current instance.
     */
    private constructor(config: InfoModuleConfig) : this() {
        this.config = config
        infoDataProvider = InfoDataProvider(config)
        moduleListener = config.infoModuleListener
        infoModuleInstance = this
    }

    fun setInfoDataProvider(infoDataProvider: InfoDataProvider) {
        this.infoDataProvider = infoDataProvider
    }

    fun setModuleListener(moduleListener: InfoModuleListener) {
        this.moduleListener = moduleListener
    }

    /**
     * Reads the lateinit infoDataProvider, so the provider must be set before any
     * InfoModuleActivity is created. The config constructor sets it; after the no-config
     * getInstance, setInfoDataProvider must be called first, or the read throws.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is InfoModuleActivity) {
            activity.setInfoDataProvider(infoDataProvider)
            activity.setModuleListener(moduleListener)
        }
    }

    interface InfoModuleAppRepositoryBridge {
        suspend fun getParkHours(): ParkHoursData?
        suspend fun getCurrentVenue(): Venue?
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        var infoModuleInstance: InfoModule? = null
        private var infoModuleAppRepositoryBridge: InfoModuleAppRepositoryBridge? = null
        /**
         * Creates the module on the first call, otherwise replaces its config.
         * @return Instance of InfoModule that should be used from now on.
         */
        fun getInstance(application: Application, config: InfoModuleConfig): InfoModule {
            // Callbacks are registered only when the instance is first made, so repeated calls
            // never register it twice.
            if (infoModuleInstance == null) {
                infoModuleInstance = InfoModule(config)
                application.registerActivityLifecycleCallbacks(infoModuleInstance)
            } else {
                // Only the config field changes here; the provider and listener built on the first
                // call stay in place.
                infoModuleInstance!!.config = config
            }
            return infoModuleInstance as InfoModule
        }

        /**
         * Creates the module on the first call.
         *
         * @return Instance of InfoModule that should be used from now on.
         */
        fun getInstance(application: Application): InfoModule {
            if (infoModuleInstance == null) {
                infoModuleInstance = InfoModule()
                application.registerActivityLifecycleCallbacks(infoModuleInstance)
            }
            return infoModuleInstance as InfoModule
        }

        /**
         * Never creates an instance: it throws unless a getInstance overload has already run.
         */
        val instance: InfoModule
            get() = infoModuleInstance
                    ?: throw IllegalStateException("Must call 'createInfoModule' first!")
    }

    fun getDataBridge(): InfoModuleAppRepositoryBridge? {
        return infoModuleAppRepositoryBridge
    }

    /**
     * Writes the companion field, so every instance sees the same bridge.
     */
    fun setDataBridge(bridge: InfoModuleAppRepositoryBridge?) {
        infoModuleAppRepositoryBridge = bridge
    }
}
