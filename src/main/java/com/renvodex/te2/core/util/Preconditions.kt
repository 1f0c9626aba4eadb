/*
 * Argument check that throws for null or empty strings; whitespace-only text such as " " passes.
 */
package com.renvodex.te2.core.util

object Preconditions {
    /**
     * Throws an [IllegalArgumentException] naming [name] when [value] is null or empty.
     */
    @JvmStatic
    fun throwIfNullOrEmpty(value: String?, name: String) {
        if (value.isNullOrEmpty()) {
            throw IllegalArgumentException("$name must not be null or empty")
        }
    }
}
