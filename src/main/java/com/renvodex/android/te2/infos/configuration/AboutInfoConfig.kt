package com.renvodex.android.te2.infos.configuration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the About page shows besides the version: the app's name and icon, and the credit lines.
 */
@Parcelize
class AboutInfoConfig(
        var appName: String? = null,
        var appIcon: Int = 0,
        var buildBy: String? = null,
        var poweredBy: String? = null
) : Parcelable
