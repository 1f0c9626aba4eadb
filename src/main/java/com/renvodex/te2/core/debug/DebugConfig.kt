/*
 * Keeps the declared keys in registration order and the switched-on keys apart, with one lock, the
 * keys map, guarding both. A key can be enabled without being registered. Registering a key again
 * replaces its description but keeps its place.
 */
package com.renvodex.te2.core.debug

/**
 * Registry of the debug logging keys that modules declare, each with its description, and of the
 * keys switched on (by the debug broadcast).
 */
object DebugConfig {
    private val keys = LinkedHashMap<String, String>()
    private val enabled = HashSet<String>()

    /** Every registered key with its description. */
    @JvmStatic
    val allFlags: Map<String, String>
        get() = synchronized(keys) { LinkedHashMap(keys) }

    @JvmStatic
    fun register(key: String, description: String) {
        synchronized(keys) { keys[key] = description }
    }

    @JvmStatic
    fun enable(key: String) {
        synchronized(keys) { enabled.add(key) }
    }

    @JvmStatic
    fun disable(key: String) {
        synchronized(keys) { enabled.remove(key) }
    }

    @JvmStatic
    fun isEnabled(key: String): Boolean = synchronized(keys) { key in enabled }
}
