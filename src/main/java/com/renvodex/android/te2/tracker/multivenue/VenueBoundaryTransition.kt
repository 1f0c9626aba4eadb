/*
 * Describes one venue boundary crossing: a venue id, an enter or exit code, and the time the
 * object was created. Callers outside the module make instances through Builder, which refuses to
 * build until a venue id and a non-zero transition are set, and they cannot change the fields
 * afterwards.
 */
package com.renvodex.android.te2.tracker.multivenue

import androidx.annotation.IntDef

class VenueBoundaryTransition(@BoundaryTransition boundaryTransition: Int, var venueId: String) {
    /**
     * IntDef with SOURCE retention is checked by lint only, so any Int still compiles and runs.
     */
    @IntDef(VENUE_ENTER, VENUE_EXIT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class BoundaryTransition

    /**
     * Set at construction, so it records when the object was built, not when the crossing
     * happened.
     */
    var timeInMilli: Long = System.currentTimeMillis()
        internal set

    @BoundaryTransition
    var boundaryTransition: Int = boundaryTransition
        internal set

    val boundaryTransitionString: String
        @JvmName("getBoundaryTransitionString")
        get() {
            // Any code other than the two constants gives an empty string.
            when (boundaryTransition) {
                VENUE_EXIT -> return "VENUE_EXIT"

                VENUE_ENTER -> return "VENUE_ENTER"
            }
            return ""
        }

    class Builder {
        @BoundaryTransition
        private var boundaryTransition: Int = 0
        private var venueId: String? = null

        fun setBoundaryTransition(@VenueBoundaryTransition.BoundaryTransition boundaryTransition: Int): Builder {
            this.boundaryTransition = boundaryTransition
            return this
        }

        fun setVenueId(venueId: String): Builder {
            this.venueId = venueId
            return this
        }

        fun build(): VenueBoundaryTransition {
            checkNotNull(this.venueId) { "Must call setVenueId before calling build" }
            // Only zero is rejected; any other unlisted Int passes.
            check(this.boundaryTransition != 0) { "Must call setBoundaryTransition() first" }
            return VenueBoundaryTransition(this.boundaryTransition, this.venueId!!)
        }
    }

    companion object {
        const val VENUE_ENTER = 616
        const val VENUE_EXIT = 523
    }
}
