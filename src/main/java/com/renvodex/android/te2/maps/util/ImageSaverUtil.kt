/*
 * Stores and reads bitmaps as PNG files under a map_icons folder in the app cache, with file names
 * made from the key.
 */
package com.renvodex.android.te2.maps.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Keeps downloaded icon bitmaps in the app's cache folder, one PNG a key.
 */
object ImageSaverUtil {

    private fun fileOf(context: Context, key: String) =
            File(File(context.cacheDir, "map_icons"), key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".png")

    fun loadImageBitmap(context: Context, key: String): Bitmap? {
        val file = fileOf(context, key)
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    fun saveImageBitmap(context: Context, bitmap: Bitmap?, key: String) {
        if (bitmap == null) return
        val file = fileOf(context, key)
        // The cache subfolder is created on the first save, because writing into a folder that
        // does not exist would fail.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
