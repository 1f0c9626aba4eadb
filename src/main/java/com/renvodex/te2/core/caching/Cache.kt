/*
 * Reads come either as a Play services Task or as a suspending call, and the suspending one may
 * return null.
 */
package com.renvodex.te2.core.caching

import com.google.android.gms.tasks.Task

/**
 * A store of values of one type under string ids.
 */
interface Cache<T> {
    fun store(id: String, data: T)

    fun retrieveAsyncTask(id: String): Task<PersistenceObject<T>>

    suspend fun retrieve(id: String): PersistenceObject<T>?

    fun clear(id: String)
}
