/*
 * Downloads every image referenced by the given takeover themes into Glide's cache on a background
 * thread, then records in the default shared preferences whether all of them succeeded. For each
 * theme it fetches, in order, the nav bar logo, the sprite sheet, the post-animation logo, every
 * navigation icon and every home tile. The first failure stops all further downloads, though the
 * loops still run to their end.
 */
package io.te2.defaults.takeover

import android.os.AsyncTask
import android.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.renvodex.te2.core.util.ImageUtils

import io.te2.defaults.BaseApplication
import io.te2.defaults.takeover.model.TakeoverData

class TakeoverFileCacheTask : AsyncTask<TakeoverData, Void, Boolean>() {

    /**
     * Read once when the task is created; it picks the logo's requested size.
     */
    private val isMultiVenueApp = BaseApplication.instance.isMultiVenue

    /**
     * With no arguments nothing is fetched and the result stays true.
     */
    override fun doInBackground(vararg takeovers: TakeoverData): Boolean {
        var success = true

        if (takeovers != null && takeovers.isNotEmpty()) {
            for (takeOverData in takeovers) {
                // Only the first component, the theme collection, is used; a null collection is
                // skipped.
                val (takeoverThemes) = takeOverData

                takeoverThemes?.forEach { (_, takeoverTheme) ->

                    //Logo icon
                    if (success) {
                        // The multi-venue logo is requested at 240 by 240 and any other logo at
                        // 264 by 144, as maximum width and height.
                        success = if (isMultiVenueApp) {
                            cacheFileWithGlide(takeoverTheme.navBarLogo, 240, 240)
                        } else {
                            cacheFileWithGlide(takeoverTheme.navBarLogo, 264, 144)
                        }
                    }

                    // Animation sprite sheet
                    if (success) {
                        success = cacheFileWithGlide(takeoverTheme.animationMeta.spriteURL, 88, 66)
                    }

                    // Animation fadeout logo
                    if (success) {
                        success = cacheFileWithGlide(takeoverTheme.animationMeta.postAnimationLogoURL, 264, 144)
                    }

                    // Navigation icons
                    if (success && takeoverTheme.navigationIcons != null && takeoverTheme.navigationIcons.size > 0) {
                        for ((_, navigationIcon) in takeoverTheme.navigationIcons) {
                            if (success) {
                                success = cacheFileWithGlide(navigationIcon, 72, 72)
                            }
                        }
                    }

                    // Home tiles
                    if (success && takeoverTheme.homeTiles != null && takeoverTheme.homeTiles.size > 0) {
                        for ((_, homeTile) in takeoverTheme.homeTiles) {
                            if (success) {
                                success = cacheFileWithGlide(homeTile, 312, 216)
                            }
                        }
                    }
                }
            }
        }

        return success
    }

    /**
     * Runs on the main thread after doInBackground and stores the outcome under
     * takeoverFileFetchSuccess, where true means every requested image downloaded.
     */
    public override fun onPostExecute(success: Boolean?) {
        val app = BaseApplication.instance
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app.applicationContext)
        val editor = sharedPreferences.edit()
        editor.putBoolean("takeoverFileFetchSuccess", success!!).apply()

        //this is a blocking call
        editor.commit()
    }

    /**
     * An empty URL counts as a failure without any request being made. Any exception from the
     * download maps to false. The call blocks its thread, so it is only reached from
     * doInBackground.
     */
    private fun cacheFileWithGlide(imageRelativeURL: String, imageMaxWidth: Int, imageMaxHeight: Int): Boolean {
        val app = BaseApplication.instance

        return if (imageRelativeURL.isEmpty()) {
            false
        } else {
            val target = Glide.with(app.applicationContext)
                    .load(ImageUtils.getFullThumborURL(imageRelativeURL, imageMaxWidth, imageMaxHeight))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            try {
                // Waits for the download-only request to finish and throws if it fails.
                target.get()
                true
            } catch (error: Exception) {
                false
            }
        }
    }
}
