/*
 * Ignores its argument and notifies the user module, if present, that plugin preferences changed.
 */
package io.te2.refapp

import io.te2.defaults.BaseApplication

object PluginPreferencesChanged: (Boolean) -> Unit {
    override fun invoke(pressed: Boolean) {
        BaseApplication.instance.userModule?.notifyDataSetPluginPreferencesChanged()
    }
}
