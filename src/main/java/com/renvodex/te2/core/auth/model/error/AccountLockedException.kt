package com.renvodex.te2.core.auth.model.error

/**
 * The identity service refused the sign-in because the account is locked (HTTP 423).
 */
class AccountLockedException(message: String? = null) : Exception(message)
