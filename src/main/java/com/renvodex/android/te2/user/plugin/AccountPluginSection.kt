/*
 * Here isCustomLayout is always false and layoutResource always 0; items may be null as well as
 * empty.
 */
package com.renvodex.android.te2.user.plugin

import io.te2.usercore.PluginListener

/**
 * A section of the account overview: a title and its items; the section shows when its listener allows it.
 */
class AccountPluginSection(val title: String?, val pluginListener: PluginListener?, val items: List<AccountPluginItem>?) {
    val isCustomLayout: Boolean = false
    val layoutResource: Int = 0
}
