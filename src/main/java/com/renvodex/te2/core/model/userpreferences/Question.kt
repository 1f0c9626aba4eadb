/*
 * A parcelable question that holds its answers, with a multi-select flag read from its type and a
 * check for whether any answer is chosen.
 */
package com.renvodex.te2.core.model.userpreferences

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A preference question of a screen flow, with its answers.
 */
@Parcelize
data class Question(
    val key: String?,
    val label: String?,
    val title: String?,
    val type: String?,
    val required: Boolean,
    val displayOrder: Int?,
    val venueId: String?,
    val answers: List<Answer>
) : Parcelable {

    /** The tag definition's type names a multi-select question. */
    val isMultiselect: Boolean
        get() = type?.contains("multi", ignoreCase = true) == true
}

/**
 * False when no answer is selected, including when answers is empty.
 */
fun Question.hasBeenAnswered(): Boolean = answers.any { it.isSelected }
