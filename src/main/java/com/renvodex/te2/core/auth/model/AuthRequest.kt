/*
 * Open so that the token request body can extend it; it starts as an anonymous request with no
 * credential.
 */
package com.renvodex.te2.core.auth.model

/**
 * A sign-in request as the app builds it.
 */
open class AuthRequest {
    var federatedProvider: String? = null
    var credentialType: CredentialType = CredentialType.ANONYMOUS
    var credential: String? = null
    var accountId: String? = null
    var provider: String? = null
}
