package com.renvodex.te2.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A row of an info category: its id, label and the page it opens.
 */
@Parcelize
data class InfoLinkData(
        val id: String,
        val label: String,
        val url: String? = null
) : Parcelable
