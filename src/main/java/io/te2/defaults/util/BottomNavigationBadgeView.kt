package io.te2.defaults.util

/**
 * A dot on the Me tab (the fourth item) of the bottom navigation, shown while something there
 * needs the user's attention.
 */
object BottomNavigationBadgeView : BottomNavigationTabBadge(3)
