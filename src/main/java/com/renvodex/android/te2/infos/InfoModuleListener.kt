/*
 * Callbacks the info module makes to its host: stop with an optional cause, page views, and the
 * hidden page title.
 */
package com.renvodex.android.te2.infos

import com.renvodex.te2.core.model.Link

interface InfoModuleListener {
    fun onModuleStopped(throwable: Throwable?)
    fun infoDetailsPageViewed(infoLink: Link)
    fun hiddenSettingsPageViewed()
    fun setHiddenTitle(title: String)
}
