/*
 * Keeps cached values in memory, keyed by id and wrapped in PersistenceObject. Stores, removals
 * and the Task-based read are all queued on AsyncTask's serial executor, so they run one at a time
 * in the order they were submitted. The suspend read runs on a dispatcher built on that same
 * executor, so a read issued after a store sees the stored value.
 */
package com.renvodex.te2.core.caching

import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class MemoryCache<T> : Cache<T> {

  private var dataMap: MutableMap<String, PersistenceObject<T>?> = ConcurrentHashMap()

  private val coroutineDispatcher: CoroutineDispatcher = AsyncTask.SERIAL_EXECUTOR.asCoroutineDispatcher()
  private val job: CompletableJob = SupervisorJob()
  private val coroutineScope = CoroutineScope(coroutineDispatcher + job)

  override fun store(id: String, data: T) {
    // Returns immediately, and the entry becomes visible only once the queued task runs.
    AsyncTask.SERIAL_EXECUTOR.execute {
      val persistenceObject = PersistenceObject(data)
      dataMap[id] = persistenceObject
    }
  }

  fun removeCache(id: String) {
    AsyncTask.SERIAL_EXECUTOR.execute {
      dataMap.remove(id)
    }
  }

  override fun retrieveAsyncTask(id: String): Task<PersistenceObject<T>> {
    // Tasks.call runs the lookup on the serial executor, and an unknown id completes the task with
    // a null result.
    return Tasks.call(AsyncTask.SERIAL_EXECUTOR, { dataMap[id] })
  }

  override suspend fun retrieve(id: String): PersistenceObject<T>? {
    // Reads on the cache's own serial dispatcher so it is ordered after pending writes.
    return withContext(coroutineScope.coroutineContext) {
      dataMap[id]
    }
  }

  override fun clear(id: String) {
    AsyncTask.SERIAL_EXECUTOR.execute {
      if (dataMap[id] != null) {
        // ConcurrentHashMap rejects null values, so the entry is removed instead.
        dataMap.remove(id)
      }
    }
  }

}
