/*
 * PUSH_WHILE_OPEN and PUSH_WHILE_NOT_OPEN split a push by the app's state when it arrives.
 */
package com.renvodex.te2.core.model

/**
 * What happened to a message, as reported to the tracker.
 */
enum class MessageActionState {
    PUSH_WHILE_OPEN,
    PUSH_WHILE_NOT_OPEN,
    RECEIVED,
    READ
}
