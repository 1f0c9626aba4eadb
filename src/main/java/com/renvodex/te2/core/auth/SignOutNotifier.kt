/*
 * A single callback with no arguments, so no reason is passed along.
 */
package com.renvodex.te2.core.auth

/**
 * Told when the identity service no longer accepts the user's tokens and the user is signed out.
 */
interface SignOutNotifier {
    fun onAuthSignOut()
}
