/*
 * Runs a block only for non-empty text and reports whether it ran.
 */
package com.renvodex.te2.core.util

/**
 * Runs [block] with [value] when it is neither null nor empty; returns whether it ran.
 */
inline fun ifNotNullOrEmpty(value: String?, block: (String) -> Unit): Boolean {
    if (value.isNullOrEmpty()) return false
    block(value)
    return true
}
