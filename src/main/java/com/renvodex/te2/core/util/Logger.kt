/*
 * Derives log tags from class names, cut to 23 characters.
 */
package com.renvodex.te2.core.util

object Logger {

    /**
     * The log tag for a class: its simple name, cut to the 23 characters Android allows.
     */
    @JvmStatic
    fun getTag(clazz: Class<*>): String = clazz.simpleName.take(23)
}
