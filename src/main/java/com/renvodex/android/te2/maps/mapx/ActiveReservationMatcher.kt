/*
 * Tests a tag by exact, case-sensitive equality between its label and the label given at
 * construction.
 */
package com.renvodex.android.te2.maps.mapx

import com.renvodex.te2.core.model.Tag

class ActiveReservationMatcher(private val activeReservationLabel: String): (Tag) -> Boolean {
    override fun invoke(tag: Tag): Boolean {
        return tag.label == activeReservationLabel
    }
}
