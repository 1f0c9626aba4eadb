/*
 * Reads the auth manager's cached token through the application singleton on each call; the result
 * may be null.
 */
package io.te2.defaults

import te2.io.home.HomeModuleAppRepositoryBridge

/**
 * What the home module asks of the app: the user's current access token.
 */
class HomeModuleBridge : HomeModuleAppRepositoryBridge {

    override suspend fun fetchToken(): String? = BaseApplication.instance.authManager.fetchCachedAccessToken()
}
