/*
 * Keeps Info links and module lists in two CacheManager stores, each keyed by the venue id plus a
 * fixed suffix, with the stored map nested again under the venue id. TTLs are tracked per key in
 * ttlMap, and a read only reaches a store once that key has an entry there: the first read just
 * records the configured TTL and yields null. Writes retrieve the current map, merge the new entry
 * and store it back inside a task continuation. Keys are built with venueId!!, so a null venue id
 * makes any read or write throw.
 */
package com.renvodex.android.te2.infos.dataprovider

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.caching.CacheConfiguration
import com.renvodex.te2.core.caching.CacheManager
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.Module
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class InfoModuleCache(private val config: InfoModuleConfig) {

    private val cacheConfiguration: CacheConfiguration? = config.baseSettings.cacheConfiguration
    private var linksTtl: Long = 0L

    private var modulesTtl: Long = 0L

    /**
     * Cache key to TTL; presence of a key is what allows the read methods to query a store.
     */
    private val ttlMap: MutableMap<String, Long> = ConcurrentHashMap()

    private val ID_INFO_LINKS = "info_links"
    private val ID_INFO_MODULES = "info_modules"

    private var venueId: String? = config.baseSettings.venueId
    private val context: Context = config.baseSettings.application

    private var linkCacheManager: CacheManager<Map<String, List<CachedLink>>>? = null
    /**
     * For venue "v1" this gives "v1info_links".
     */
    private val linksKey get() = venueId!! + ID_INFO_LINKS

    private var moduleCacheManager: CacheManager<Map<String, Map<String, List<Module>>>>? = null
    private val modulesKey get() = venueId!! + ID_INFO_MODULES

    init {
        initializeCacheManagers()

    }

    fun getLinksTtl(): Long {
        // Zero doubles as "not loaded", so a missing or zero config value is looked up again on
        // every call; a stored value that is not a Long makes the cast throw.
        if (linksTtl == 0L) {
            linksTtl = cacheConfiguration!!.defaultTtlValues?.get(ID_INFO_LINKS) as Long? ?: 0L
        }
        return linksTtl
    }

    fun getModulesTtl(): Long {
        if (modulesTtl == 0L) {
            modulesTtl = cacheConfiguration!!.defaultTtlValues?.get(ID_INFO_MODULES) as Long? ?: 0L
        }
        return modulesTtl
    }

    /**
     * The managers are rebuilt here, and the keys change with the new venue id.
     */
    fun setVenueId(venueId: String) {
        this.venueId = venueId
        initializeCacheManagers()
    }
    /**
     * Throws if the configuration has no cache configuration; the anonymous TypeToken subclasses
     * keep the generic types needed to read the stored maps back.
     */
    private fun initializeCacheManagers() {
        linkCacheManager = CacheManager(context, cacheConfiguration!!, ID_INFO_LINKS,
            object : TypeToken<Map<String, List<CachedLink>>>() {

            }.type)
        moduleCacheManager = CacheManager(context, cacheConfiguration, ID_INFO_MODULES,
            object : TypeToken<Map<String, Map<String, List<Module>>>>() {

            }.type)
    }

    /**
     * Later calls read the venue's CachedLink list with the recorded TTL and turn each entry back
     * into its concrete Link.
     */
    private fun getCachedLinks(): Task<List<Link>?> {
        if (ttlMap.containsKey(linksKey)) {
            val linksTtl = ttlMap[linksKey] ?: 0L
            linkCacheManager?.let { cacheManager ->
                return cacheManager.retrieveAsyncTask(linksKey, linksTtl).continueWith { task ->
                    task.result?.let { links ->
                        links[venueId]?.map { it.toLink() }
                    }
                }
            }
            // Reached only when no links manager exists.
            return Tasks.forResult(null)
        }

        ttlMap[linksKey] = getLinksTtl()
        return Tasks.forResult(null)
    }

    /**
     * Waits for the Task inside the coroutine, rethrows its failure, and returns the first link
     * whose id matches.
     */
    suspend fun getCachedLink(id: String): Link? {
        val cachedLinks = getCachedLinks()
        // Suspends until the cached links task completes
        val links = suspendCoroutine<List<Link>?> { continuation ->
            cachedLinks.addOnCompleteListener {
                if (cachedLinks.isSuccessful) {
                    continuation.resume(cachedLinks.result)
                } else {
                    continuation.resumeWithException(cachedLinks.exception!!)
                }
            }
        }

        links?.forEach {
            if (it.id == id) {
                return it
            }
        }

        return null
    }

    /**
     * A failed store read is turned into a null result here, while a missing manager gives a
     * failed task.
     */
    fun getCachedModulesListTask(moduleSetId: String): Task<List<Module>?> {
        if (!ttlMap.containsKey(modulesKey)) {
            ttlMap[modulesKey] = getModulesTtl()
            return Tasks.forResult(null)
        }

        val modulesTtl: Long = ttlMap[modulesKey] ?: 0L
        val localModuleCacheManager = moduleCacheManager

        return if (localModuleCacheManager != null) {
            localModuleCacheManager.retrieveAsyncTask(modulesKey, modulesTtl).continueWith { task ->
                when {
                    task.isSuccessful -> {
                        task.result?.let { modules ->
                            modules[venueId]?.let { venueModules ->
                                venueModules[moduleSetId]
                            }
                        }
                    }
                    else -> null
                }
            }
        } else {
            Tasks.forException(Exception("moduleCacheManager in InfoModuleCache is null"))
        }
    }

    /**
     * Caching a link moves it to the end of the venue's list with a single copy: with [A, B],
     * caching A gives [B, A]; equality uses the stored class name and JSON.
     */
    fun cacheLink(link: Link, ttl: Long) {
        linkCacheManager?.let { cacheManager ->
            val link = CachedLink.of(link)
            var linksList: MutableList<CachedLink> = ArrayList()
            // The TTL used for this read is the one recorded before the call; the update below
            // takes effect at once, before the asynchronous store finishes.
            val linksTtl: Long = ttlMap[linksKey] ?: 0L

            cacheManager.retrieveAsyncTask(linksKey, linksTtl).continueWith { task ->
                val links: MutableMap<String, List<CachedLink>> = task.result?.toMutableMap() ?: LinkedHashMap()
                if (links.containsKey(venueId)) {
                    linksList = links[venueId]?.toMutableList() ?: ArrayList()
                    if (!linksList.contains(link)) {
                        linksList.add(link)
                    }
                    links.remove(venueId)
                }

                if (linksList.contains(link)) {
                    linksList.remove(link)
                }
                linksList.add(link)

                venueId?.let { links[it] = linksList }
                cacheManager.store(linksKey, links)
            }

        }

        // A positive TTL also replaces the cached default, so getLinksTtl returns it afterwards;
        // zero or less falls back to the configured value.
        if (ttl > 0) {
            linksTtl = ttl
            ttlMap[linksKey] = ttl
        } else {
            ttlMap[linksKey] = getLinksTtl()
        }
    }

    /**
     * Replaces the list stored for moduleSetId under the current venue and keeps the venue's other
     * sets.
     */
    fun cacheModules(moduleSetId: String, modules: List<Module>, ttl: Long) {
        modulesTtl = ttl

        moduleCacheManager?.let { cacheManager ->
            val linksTtl: Long = ttlMap[modulesKey] ?: 0L

            cacheManager.retrieveAsyncTask(modulesKey, linksTtl).continueWith { task ->
                val moduleCache: MutableMap<String, Map<String, List<Module>>> = task.result?.toMutableMap() ?: HashMap()
                val moduleSet: MutableMap<String, List<Module>> = moduleCache[venueId]?.toMutableMap() ?: LinkedHashMap()

                if (moduleCache.containsKey(venueId)) {
                    if (moduleSet.containsKey(moduleSetId)) moduleSet.remove(moduleSetId)
                    moduleSet[moduleSetId] = modules
                    venueId?.let { moduleCache[it] = moduleSet }
                } else {
                    moduleSet[moduleSetId] = modules
                    venueId?.let { moduleCache[it] = moduleSet }
                }

                cacheManager.store(modulesKey, moduleCache)
            }

        }

        if (ttl > 0) {
            modulesTtl = ttl
            ttlMap[modulesKey] = ttl
        } else {
            ttlMap[modulesKey] = getModulesTtl()
        }
    }

    /**
     * A cached link with its class, so that it is read back as the same kind of link (web, info,
     * email…) and routed to the same screen.
     */
    private data class CachedLink(val kind: String, val json: String) {
        /**
         * Loads the class by the stored name; throws if that class cannot be found.
         */
        fun toLink(): Link = linkGson.fromJson(json, Class.forName(kind)) as Link

        companion object {
            // The kinds override Link's fields, which Gson would write twice: only their own are kept.
            private val linkGson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                // Skips fields declared in Link itself, so only the fields the concrete kind
                // declares are written and read.
                override fun shouldSkipField(f: FieldAttributes) = f.declaringClass == Link::class.java
                override fun shouldSkipClass(clazz: Class<*>) = false
            }).create()

            /**
             * Stores the runtime class name, not Link, so the concrete kind survives the round
             * trip.
             */
            fun of(link: Link) = CachedLink(link.javaClass.name, linkGson.toJson(link))
        }
    }
}
