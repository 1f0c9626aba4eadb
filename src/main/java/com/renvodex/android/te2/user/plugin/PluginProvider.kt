/*
 * Scoped as a Singleton, it holds the section list exactly as set; the getter returns null until
 * the setter runs, and each later set replaces the list.
 */
package com.renvodex.android.te2.user.plugin

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the plugin sections the host app adds to the account overview.
 */
@Singleton
class PluginProvider @Inject constructor() {
    private var accountOverviewPluginData: List<AccountPluginSection>? = null

    fun getAccountOverviewPluginData(): List<AccountPluginSection>? = accountOverviewPluginData

    fun setAccountOverviewPluginData(sections: List<AccountPluginSection>?) {
        accountOverviewPluginData = sections
    }
}
