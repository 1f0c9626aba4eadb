/*
 * Loads images for the POI screens through Glide, center-cropping them and rounding their corners
 * by CORNER_RADIUS, and passes icon lookup on to the core ImageUtils.
 */
package io.te2.poi.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.util.Pair
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvodex.te2.core.glide.GlideRequests

object ImageUtils {

    /**
     * In pixels, as RoundedCorners takes it, so the visible rounding does not scale with screen
     * density.
     */
    private const val CORNER_RADIUS = 16

    fun loadDrawable(context: Context, iconId: String?): Pair<String, Drawable?> =
            com.renvodex.te2.core.util.ImageUtils.loadDrawable(context, iconId)

    /**
     * Loads url into the view with rounded corners, showing placeholder meanwhile and errorResId
     * if the load fails.
     */
    fun loadRoundedImage(imageView: ImageView, url: String?, placeholder: Drawable?, errorResId: Int) {
        // Glide.with(view) ties the request to the lifecycle of the view's fragment or activity.
        // Center crop runs before rounding, so the corners are cut from the cropped frame.
        Glide.with(imageView)
                .load(url)
                .placeholder(placeholder)
                .error(errorResId)
                .transform(CenterCrop(), RoundedCorners(CORNER_RADIUS))
                .into(imageView)
    }

    /** Loads url into the view with rounded corners, with placeholderRes meanwhile and on failure. */
    fun loadRoundedImage(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholderRes: Int) {
        // Bound to the context's lifecycle, not the view's. With an application context the
        // request lives as long as the app.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .transform(CenterCrop(), RoundedCorners(CORNER_RADIUS))
                .into(imageView)
    }

    fun loadDefaultImage(glide: GlideRequests, drawable: Pair<String, Drawable?>, imageView: ImageView) {
        // Loads the pair's drawable as it is, without the rounded transform.
        glide.load(drawable.second).into(imageView)
    }
}
