package com.renvodex.te2.core.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An info entry of an info link.
 */
@Parcelize
class Info(
        var title: String? = null,
        var body: String? = null,
        var infos: List<Info>? = null
) : Parcelable
