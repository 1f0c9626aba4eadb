/*
 * Applies fixed Material bottom-navigation settings to a view that may be null.
 */
package com.renvodex.te2.core.util

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

object BottomNavigationViewHelper {

    /**
     * Keeps every item's label shown and the items in place when one is selected.
     */
    @JvmStatic
    fun disableShiftMode(view: BottomNavigationView?) {
        view ?: return
        // Labels stay shown for any number of items.
        view.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        // Stops the selected item from sliding sideways.
        view.isItemHorizontalTranslationEnabled = false
    }
}
