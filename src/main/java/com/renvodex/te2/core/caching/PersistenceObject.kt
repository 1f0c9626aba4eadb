package com.renvodex.te2.core.caching

/**
 * A value as a Cache keeps it.
 */
class PersistenceObject<T>(val data: T)
