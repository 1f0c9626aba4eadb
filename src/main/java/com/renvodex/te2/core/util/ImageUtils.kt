package com.renvodex.te2.core.util

/**
 * Image helpers shared by the modules.
 */
object ImageUtils {

    /** The image server's resizing address; relative image paths are served through it. */
    @JvmStatic
    var thumborFullURL: String = "http://127.0.0.1:8765/thumbor/unsafe"

    /**
     * The full address of a relative image path, resized to width x height (0 keeps the ratio).
     */
    @JvmStatic
    @JvmOverloads
    fun getFullThumborURL(path: String?, width: Int = 0, height: Int = 0): String =
            "$thumborFullURL/${width}x$height/${path.orEmpty().trimStart('/')}"
}
