package io.te2.tickets

/** What the face check found on a pass photo. */
enum class DetectedFace { GOOD_FACE, NO_FACE, TWO_OR_MORE_FACES }
