/*
 * Holds the map service address and credentials, together with the app id, the content version and
 * two cache ages that stay 0 until set.
 */
package com.renvodex.android.te2.maps.sdk

/**
 * Where the map service is and who the app is.
 */
class SDKConfig(val serverConfig: ServerConfig, val appConfig: AppConfig)

class ServerConfig(val baseUrl: String, val username: String, val password: String)

class AppConfig(val appId: String, val contentVersion: String) {
    var maxAge: Int = 0
    var maxStaleSeconds: Int = 0
}
