/*
 * Parcelable image variant with a key, pixel height and width, a source, and a density label. The
 * companion constants list the allowed labels, and ResolutionName lets lint flag any other string
 * passed as resolution.
 */
package com.renvodex.te2.core.tickets.entity

import android.os.Parcelable
import androidx.annotation.StringDef
import kotlinx.android.parcel.Parcelize
import kotlin.annotation.AnnotationRetention

@Parcelize
data class Te2CommerceImages(
    val key: String,
    val height: Int,
    val width: Int,
    val src: String,
    @Te2CommerceImages.Companion.ResolutionName val resolution: String
) : Parcelable {

    companion object {
        const val MDPI = "MDPI"
        const val HDPI = "HDPI"
        const val XHDPI = "XHDPI"
        const val XXHDPI = "XXHDPI"
        const val XXXHDPI = "XXXHDPI"

        /**
         * SOURCE retention keeps this check at build time only, so nothing enforces the labels at
         * runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        @StringDef(MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI)
        annotation class ResolutionName
    }

}
