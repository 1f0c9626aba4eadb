/*
 * Bundles credentials and extra headers for the secondary AuthTokenServiceInterceptor constructor.
 */
package com.renvodex.te2.core.auth

import java.util.HashMap

data class AuthTokenServiceInterceptorConfig(
    val username: String,
    val password: String,
    val headersMap: HashMap<String, String>
)
