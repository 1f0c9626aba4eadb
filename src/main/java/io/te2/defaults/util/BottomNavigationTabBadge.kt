/*
 * Shows or removes a dot badge on one bottom navigation item, turning a menu position into that
 * item's id before asking the view.
 */
package io.te2.defaults.util

import android.content.Context
import android.content.res.Resources
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * A dot badge on the bottom navigation item at tabIndex. A position the menu does not have is
 * ignored.
 */
abstract class BottomNavigationTabBadge(private val tabIndex: Int) {

    /**
     * The badge is created once per item and then reused, so calling this again only keeps it
     * visible.
     */
    fun showBadge(view: BottomNavigationView, context: Context, resources: Resources) {
        if (tabIndex < view.menu.size()) {
            view.getOrCreateBadge(view.menu.getItem(tabIndex).itemId).isVisible = true
        }
    }

    /**
     * Works on the index passed in, not on tabIndex. An index at or past the menu size does
     * nothing.
     */
    fun removeBadge(view: BottomNavigationView, index: Int) {
        if (index < view.menu.size()) {
            view.removeBadge(view.menu.getItem(index).itemId)
        }
    }
}
