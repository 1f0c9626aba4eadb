/*
 * Hands out the MessagesModule on request; callers must handle null.
 */
package com.renvodex.android.te2.messages

interface MessagesModuleProvider {
    fun fetchMessagesModule(): MessagesModule?
}
