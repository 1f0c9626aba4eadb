/*
 * Runs after sign-in: commerce and the POI module are told first, then signInIoTask runs on the IO
 * dispatcher, and its exceptions are printed and swallowed.
 */
package io.te2.refapp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import te2.io.commerce.CommerceRepository

class UserSignInHandler(private val application: RefApplication) {
    suspend fun run() {
        CommerceRepository.onUserSignIn()
        application.poiModule.setUserSignedIn(true)
        try {
            try {
                withContext(Dispatchers.IO) {
                    signInIoTask(application)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            application.pluginManager.setUpUserModuleAccountOverviewFragmentPlugin()
            application.navigationListener?.onLoginSuccess()
        }
    }
}
