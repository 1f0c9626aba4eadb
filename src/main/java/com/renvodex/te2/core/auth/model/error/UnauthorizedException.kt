package com.renvodex.te2.core.auth.model.error

/**
 * The identity service refused the credential (HTTP 401); the message is the service's error.
 */
class UnauthorizedException(message: String? = null) : Exception(message)
