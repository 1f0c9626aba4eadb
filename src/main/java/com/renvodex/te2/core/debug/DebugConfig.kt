package com.renvodex.te2.core.debug

/**
 * Registry of the debug logging keys that modules declare, each with its description.
 */
object DebugConfig {
    private val keys = LinkedHashMap<String, String>()

    @JvmStatic
    fun register(key: String, description: String) {
        synchronized(keys) { keys[key] = description }
    }
}
