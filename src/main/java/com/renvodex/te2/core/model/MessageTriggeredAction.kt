/*
 * Copies action, target and appNav out of the tapped MessageAction at construction and keeps the
 * whole Message alongside them.
 */
package com.renvodex.te2.core.model

/**
 * A message's action the user tapped, handed to the host to carry out.
 */
class MessageTriggeredAction(val message: Message, messageAction: MessageAction) {
    val action: String? = messageAction.action
    val target: String? = messageAction.target
    val appNav: String? = messageAction.appNav
}
