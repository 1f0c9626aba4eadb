package com.renvodex.android.te2.user.api

/**
 * The server has no profile for the signed-in account.
 */
class NoSuchProfileException(message: String? = null) : Exception(message)

/**
 * The credentials were refused; the message is shown to the user.
 */
class SignInFailedException(message: String?) : Exception(message)

/**
 * The account signed in but has no profile yet; data is what the sign-in returned.
 */
class SignedInButNoSuchProfileException(val data: String?, cause: Throwable) : Exception(cause)
