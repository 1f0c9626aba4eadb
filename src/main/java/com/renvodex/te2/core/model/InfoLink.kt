/*
 * Parcelable link that forwards id, name and description to Link and adds an optional image and a
 * list of infos.
 */
package com.renvodex.te2.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class InfoLink(
  override val id: String? = null,
  override val name: String? = null,
  override val description: String? = null,
  val image: Image? = null,
  val infos: List<Info> = listOf()
) : Link(id, name, description), Parcelable
