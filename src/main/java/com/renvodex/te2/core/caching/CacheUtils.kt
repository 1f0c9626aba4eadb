/*
 * Turns HTTP caching headers into the millisecond ttl that CacheManager reads take.
 */
package com.renvodex.te2.core.caching

object CacheUtils {
    private val MAX_AGE = Regex("max-age=(\\d+)")

    /**
     * The time to live, in milliseconds, that a response's Cache-Control max-age gives; 0 when the
     * headers give none.
     */
    @JvmStatic
    fun extractTtl(headers: Map<String, String>): Long {
        val cacheControl = headers.entries.firstOrNull { it.key.equals("Cache-Control", ignoreCase = true) }?.value
                ?: return 0L
        // Example: "public, max-age=300" gives 300 seconds, returned as 300000; only the first
        // max-age counts.
        val seconds = MAX_AGE.find(cacheControl)?.groupValues?.get(1)?.toLongOrNull() ?: return 0L
        return seconds * 1000L
    }
}
