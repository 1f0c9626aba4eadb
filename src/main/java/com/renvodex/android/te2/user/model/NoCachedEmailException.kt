package com.renvodex.android.te2.user.model

/**
 * Thrown when a request needs the user's email and neither the caller nor the cache has one.
 */
class NoCachedEmailException : Exception("No cached email")
