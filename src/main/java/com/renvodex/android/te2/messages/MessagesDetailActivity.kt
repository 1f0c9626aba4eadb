/*
 * Keeps the MessagesModule passed to setMessagesModule; the field stays null until that call and
 * is never cleared.
 */
package com.renvodex.android.te2.messages

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity showing one message; MessagesModule hands itself to it when it is created.
 */
class MessagesDetailActivity : AppCompatActivity() {
    private var messagesModule: MessagesModule? = null

    /**
     * Overwrites any module set before.
     */
    fun setMessagesModule(module: MessagesModule) {
        messagesModule = module
    }
}
