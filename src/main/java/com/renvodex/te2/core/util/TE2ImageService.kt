/*
 * Only src decides the result; width and height are ignored, and a src of only spaces counts as
 * missing.
 */
package com.renvodex.te2.core.util

/** Picks the address an image is loaded from. */
object TE2ImageService {
    data class Image(val src: String, val width: Int, val height: Int)

    /** The image's own address; null when there is no image or its address is blank. */
    fun fetchImageUrl(image: Image?): String? = image?.src?.takeIf { it.isNotBlank() }
}
