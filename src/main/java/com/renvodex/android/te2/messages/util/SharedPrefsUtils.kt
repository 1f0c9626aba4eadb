/*
 * Every call opens the same private file named after this object's package plus ".preferences".
 * Read and expired flags are stored under a prefix plus message.id; the featured message is stored
 * as Gson JSON under one key. apply puts writes in memory at once and on disk later.
 */
package com.renvodex.android.te2.messages.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.renvodex.te2.core.model.Message

/**
 * The messages module's preferences: the cached featured message and which messages were read or
 * have expired.
 */
object SharedPrefsUtils {
    private const val KEY_FEATURED_MESSAGE = "featured_message"
    private const val PREFIX_READ = "read_"
    private const val PREFIX_EXPIRED = "expired_"

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(
            SharedPrefsUtils::class.java.`package`!!.name + ".preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getCachedFeaturedMessage(context: Context): Message? =
            prefs(context).getString(KEY_FEATURED_MESSAGE, null)?.let { Gson().fromJson(it, Message::class.java) }

    @JvmStatic
    fun writeFeaturedMessageToCache(context: Context, message: Message) {
        // Overwrites the previous entry, so only one featured message is kept.
        prefs(context).edit().putString(KEY_FEATURED_MESSAGE, Gson().toJson(message)).apply()
    }

    @JvmStatic
    fun isMessageRead(context: Context, message: Message): Boolean =
            prefs(context).getBoolean(PREFIX_READ + message.id, false)

    @JvmStatic
    fun markMessageAsRead(context: Context, message: Message) {
        prefs(context).edit().putBoolean(PREFIX_READ + message.id, true).apply()
    }

    @JvmStatic
    fun markMessageAsExpired(context: Context?, message: Message) {
        // A null context skips the write without error; the other functions require one.
        context ?: return
        prefs(context).edit().putBoolean(PREFIX_EXPIRED + message.id, true).apply()
    }
}
