/*
 * Settings the info module is built from. The base config and host interactor are required; the
 * listener, database, build number, library build map and About content are set after
 * construction.
 */
package com.renvodex.android.te2.infos.dataprovider

import com.renvodex.android.te2.infos.InfoModuleListener
import com.renvodex.android.te2.infos.configuration.AboutInfoConfig
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.network.BaseModuleConfig

class InfoModuleConfig(
        val baseSettings: BaseModuleConfig,
        val infoModuleInteractor: InfoModuleInteractor
) {
    var infoModuleListener: InfoModuleListener? = null
    /** The module set to list; "" lists the venue's default modules, null lists nothing. */
    var defaultModuleSetId: String? = null
    var appDatabase: AppDatabase? = null
    var appBuildNumber: String = ""
    /** Library name to build kind, sent with a test device registration. */
    val moduleInfo: MutableMap<String, String> = LinkedHashMap()
    var aboutInfoConfig: AboutInfoConfig? = null
}
