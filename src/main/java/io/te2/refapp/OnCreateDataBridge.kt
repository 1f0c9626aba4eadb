/*
 * Answers the user module with the value given at construction, so a later change of the remote
 * setting is not seen by this bridge.
 */
package io.te2.refapp

import com.renvodex.android.te2.user.UserModule

/**
 * The remote settings the user module reads, as RefApplication.onCreate found them.
 */
class OnCreateDataBridge(private val userPreferencesEnabled: Boolean) : UserModule.UserModuleConfigRepositoryBridge {

    override fun isUserPreferencesEnabled(): Boolean = userPreferencesEnabled
}
