/*
 * Turns the maps data provider's task-based category fetch into a suspend call. The first
 * successful list is kept in memory, and later calls return it without asking the provider again.
 */
package io.te2.defaults

import android.app.Application
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.model.Category
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class BaseNavigationActivityRepository(
    application: Application
) {

    /**
     * The cast throws ClassCastException at construction unless the Application is a
     * BaseApplication.
     */
    private val mapsDataProvider: MapsDataProvider = (application as BaseApplication).mapsDataProvider
    /**
     * Holds the finished list, not a task, and stays null until a fetch succeeds. Two calls made
     * before the first one completes each start their own fetch.
     */
    private var pendingCategoriesTask: List<Category>? = null

    suspend fun fetchCategories(): List<Category> {
        pendingCategoriesTask?.let { return it }
        val task = mapsDataProvider.fetchCategories()
        // Suspend until the task completes, resuming with its result or its exception
        return suspendCoroutine<List<Category>> { continuation ->
            task.addOnCompleteListener {
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else {
                    // The exception propagates before the also block runs, so nothing is cached
                    // and the next call retries.
                    continuation.resumeWithException(task.exception!!)
                }
            }
        }.also { pendingCategoriesTask = it }
    }
}
