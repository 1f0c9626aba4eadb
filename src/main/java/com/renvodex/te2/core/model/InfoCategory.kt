/*
 * Parcelable holder pairing an optional category name with its info link entries.
 */
package com.renvodex.te2.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InfoCategory(
  var name: String? = null,
  var infoLinkData: List<InfoLinkData> = ArrayList()
) : Parcelable
