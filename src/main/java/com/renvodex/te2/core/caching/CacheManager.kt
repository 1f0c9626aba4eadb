/*
 * Reads try memory first and then disk, and a disk hit refills memory; writes go to every enabled
 * layer. File access is serialized on the instance, while the memory map is concurrent.
 */
package com.renvodex.te2.core.caching

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps values of one type under string keys, in memory and in files under the app's cache
 * folder [folderName], as the [CacheConfiguration] allows. A value older than the ttl (milliseconds)
 * given when reading it is treated as absent; a ttl of 0 or less never matches.
 */
class CacheManager<T>(
        context: Context,
        private val cacheConfiguration: CacheConfiguration,
        folderName: String,
        private val type: Type
) {
    private val folder = File(context.applicationContext.cacheDir, folderName)
    /**
     * Each value is paired with the millisecond time it was stored, which read compares against
     * the ttl.
     */
    private val memory = ConcurrentHashMap<String, Pair<Long, T>>()

    suspend fun retrieve(key: String, ttl: Long): T? = withContext(Dispatchers.IO) { read(key, ttl) }

    /**
     * Runs the same read on the AsyncTask pool; if the read throws, the Task fails with that
     * exception.
     */
    fun retrieveAsyncTask(key: String, ttl: Long): Task<T> =
            Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, { read(key, ttl) })

    fun store(key: String, value: T) {
        val now = System.currentTimeMillis()
        if (cacheConfiguration.isMemoryCacheEnabled) {
            memory[key] = Pair(now, value)
        }
        if (cacheConfiguration.isDiskCacheEnabled) {
            synchronized(this) {
                folder.mkdirs()
                val file = fileOf(key)
                file.writeText(gson.toJson(value, type))
                // The file's time is set to the same moment as the memory entry, so both layers
                // age alike.
                file.setLastModified(now)
            }
        }
    }

    /**
     * Deletes the file even when disk caching is off.
     */
    fun removeCache(key: String) {
        memory.remove(key)
        synchronized(this) { fileOf(key).delete() }
    }

    /**
     * Example: with a ttl of seven days, a value stored three days ago is returned, and one seven
     * days old or more is absent. A stale memory entry falls through to disk instead of ending the
     * read.
     */
    private fun read(key: String, ttl: Long): T? {
        val now = System.currentTimeMillis()
        // When memory caching is off, the map stays empty, so this check never hits.
        memory[key]?.let { (storedAt, value) ->
            if (now - storedAt < ttl) return value
        }
        if (!cacheConfiguration.isDiskCacheEnabled) return null
        return synchronized(this) {
            val file = fileOf(key)
            if (!file.exists() || now - file.lastModified() >= ttl) {
                null
            } else {
                val value: T? = gson.fromJson(file.readText(), type)
                if (value != null && cacheConfiguration.isMemoryCacheEnabled) {
                    // Keeps the file's own time, not now, so the refilled entry expires when the
                    // file would.
                    memory[key] = Pair(file.lastModified(), value)
                }
                value
            }
        }
    }

    /**
     * Characters other than letters, digits, dot, underscore and dash become underscores: key
     * a/b:c becomes file a_b_c.json.
     */
    private fun fileOf(key: String) = File(folder, key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")

    companion object {
        private const val TTL_PREFERENCES = "cache_manager_ttl"
        private val gson = Gson()

        @JvmStatic
        fun saveTtlMap(context: Context, key: String, ttlMap: Map<String, Long>) {
            context.getSharedPreferences(TTL_PREFERENCES, Context.MODE_PRIVATE)
                    .edit().putString(key, gson.toJson(ttlMap)).apply()
        }

        @JvmStatic
        fun loadTtlMap(context: Context, key: String): Map<String, Long> {
            val json = context.getSharedPreferences(TTL_PREFERENCES, Context.MODE_PRIVATE).getString(key, null)
                    ?: return emptyMap()
            return gson.fromJson(json, object : TypeToken<Map<String, Long>>() {}.type)
        }
    }
}
