package io.te2.usercore

import android.view.View
import com.renvodex.te2.core.model.User

/**
 * Behaviour of a Me-tab plugin section or item. Every member has a default, so a listener
 * overrides only what it needs. A section is shown when either shouldShow answers true; an
 * item when shouldShow(user) does; a My Tools item when shouldShow() does.
 */
abstract class PluginListener {

    open fun onSelection(user: User?) {}

    open fun onVisible(view: View, user: User?) {}

    open fun shouldShow(): Boolean = true

    open fun shouldShow(user: User?): Boolean = true
}
