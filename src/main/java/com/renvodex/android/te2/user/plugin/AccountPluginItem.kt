/*
 * Either an icon-and-title row or a custom layout, fixed by which public constructor is used; the
 * unused fields hold 0 or null, so isCustomLayout tells which fields carry values.
 */
package com.renvodex.android.te2.user.plugin

import io.te2.usercore.PluginListener

/**
 * One entry of an account overview section: a titled row with an icon, or a custom layout.
 */
class AccountPluginItem private constructor(
        val imageResource: Int,
        val title: String?,
        val pluginListener: PluginListener?,
        val isCustomLayout: Boolean,
        val layoutResource: Int) {

    constructor(imageResource: Int, title: String?, pluginListener: PluginListener?) :
            this(imageResource, title, pluginListener, false, 0)

    constructor(layoutResource: Int, pluginListener: PluginListener?) :
            this(0, null, pluginListener, true, layoutResource)
}
