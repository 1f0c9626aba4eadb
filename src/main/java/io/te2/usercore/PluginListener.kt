/*
 * Every callback has a default, so a plugin overrides only what it needs. By default a plugin
 * always shows and ignores selection and visibility.
 */
package io.te2.usercore

import android.view.View
import com.renvodex.te2.core.model.User

/**
 * The callbacks of an account overview plugin: whether it shows for a user, its selection and when its view is shown.
 */
abstract class PluginListener {

    open fun onSelection(user: User?) {}

    open fun shouldShow(user: User?): Boolean = true

    open fun shouldShow(): Boolean = true

    open fun onVisible(view: View, user: User?) {}
}
