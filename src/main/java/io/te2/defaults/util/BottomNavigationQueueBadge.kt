package io.te2.defaults.util

/**
 * A dot on the first tab of the bottom navigation while the user holds a virtual-queue
 * reservation.
 */
object BottomNavigationQueueBadge : BottomNavigationTabBadge(0)
