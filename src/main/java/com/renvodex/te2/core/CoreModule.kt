/*
 * A process-wide singleton that init fills once at start; the food and beverage flag is set apart
 * from init and starts off.
 */
package com.renvodex.te2.core

import android.app.Application
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * Holds what the core services need from the app: the application and the app server settings.
 */
object CoreModule {
    /**
     * Reading either property before init has run throws, as lateinit requires.
     */
    lateinit var application: Application
        private set
    lateinit var baseModuleConfig: BaseModuleConfig
        private set

    private var foodAndBeverageEnabled = false

    @JvmStatic
    fun init(application: Application, baseModuleConfig: BaseModuleConfig) {
        this.application = application
        this.baseModuleConfig = baseModuleConfig
    }

    @JvmStatic
    fun setFoodAndBeverageEnabled(enabled: Boolean) {
        foodAndBeverageEnabled = enabled
    }

    @JvmStatic
    fun isFoodAndBeverageEnabled(): Boolean = foodAndBeverageEnabled
}
