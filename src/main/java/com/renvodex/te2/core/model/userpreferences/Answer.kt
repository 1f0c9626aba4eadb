/*
 * Answer model whose selection is changed in place, with list helpers to copy and compare.
 */
package com.renvodex.te2.core.model.userpreferences

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One answer a preference question offers, and whether the user chose it.
 */
@Parcelize
data class Answer(
    val key: String?,
    val label: String?,
    val displayOrder: Int?,
    var isSelected: Boolean
) : Parcelable

/**
 * Copies each answer, so toggling isSelected on a copy leaves the original list unchanged.
 */
fun List<Answer>.deepCopy(): List<Answer> = map { it.copy() }

/**
 * Compares element by element, in order, on every field; a null other gives false.
 */
fun List<Answer>.deepEquals(other: List<Answer>?): Boolean = this == other
