/*
 * Two My Tools entries that pass a tap on to the venue shell. They reach it through different
 * references: the global BaseApplication instance and the RefApplication passed in. Both ignore
 * the selected user, and a listener that is not a NavigationListener makes the tap do nothing.
 */
package io.te2.refapp

import com.renvodex.te2.core.model.User
import io.te2.defaults.BaseApplication
import io.te2.usercore.PluginListener

/**
 * My Tools entry that opens season passes through the venue shell. Does nothing while no shell
 * is the navigation listener.
 */
class CedarFairPluginListener : PluginListener() {
    override fun onSelection(user: User?) {
        (BaseApplication.instance.navigationListener as? NavigationListener)?.showSeasonPass()
    }
}

/**
 * My Tools entry that opens FunPix through the venue shell.
 */
class FunPixPluginListener(private val refApplication: RefApplication) : PluginListener() {
    override fun onSelection(user: User?) {
        (refApplication.navigationListener as? NavigationListener)?.showFunPix()
    }
}
