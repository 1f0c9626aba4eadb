package com.renvodex.te2.core.exceptions

/**
 * The item being saved is already stored.
 */
class AlreadyInDatabaseException(message: String) : Exception(message)
