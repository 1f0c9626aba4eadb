/*
 * A home list item that equals another only when their base fields and their messages both match.
 */
package io.te2.refapp.home

import com.renvodex.te2.core.model.Message

/** A recommended message on the home list; HomeItemFactory sets the message and type 8. */
class HomeMessageItem : HomeItem() {
    lateinit var message: Message

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeMessageItem) return false
        if (!super.equals(other)) return false

        return message == other.message
    }

    /**
     * Mixes the base hash with the message's hash so it agrees with equals; it throws if message
     * was never set.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + message.hashCode()
}
