/*
 * Builds resized image addresses from the configured base and loads remote images into ImageViews
 * through Glide. Loads can add a placeholder, an error drawable, a circle crop, a fragment
 * lifecycle or a result listener. It also maps marker icon names to bundled drawables.
 * thumborFullURL is mutable, so getFullThumborURL uses whichever base was set last. For example,
 * path "/img/a.jpg" at width 300 and height 0 gives the base followed by "/300x0/img/a.jpg".
 */
package com.renvodex.te2.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.renvodex.te2.core.R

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

    /** Loads the image at url into imageView, cropped to a circle. */
    @JvmStatic
    fun loadRoundedImage(context: Context, url: String?, imageView: ImageView, placeholder: Drawable?, @DrawableRes errorRes: Int) {
        // errorRes shows when loading fails and the placeholder only while it loads; the circle
        // crop applies to the loaded image.
        Glide.with(context).load(url).placeholder(placeholder).error(errorRes)
                .apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    /** Loads the image at url into imageView, showing placeholder while it loads and if it fails. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** Loads the image at url into imageView, with no placeholder. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** As above, with a drawable as placeholder. */
    @JvmStatic
    fun loadImage(context: Context, url: String?, imageView: ImageView, placeholder: Drawable) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** As above, tied to the fragment's lifecycle. */
    @JvmStatic
    fun loadImage(fragment: Fragment, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        // With a fragment, Glide ties the request to the fragment's lifecycle, pausing and
        // clearing the request along with it.
        Glide.with(fragment).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * The bundled drawable for a marker icon id: "food-court.png" is looked up as ic_food_court_24,
     * and an unknown name gives the generic marker. Keyed by the id asked for.
     */
    @JvmStatic
    fun loadDrawable(context: Context, iconId: String?): Pair<String, Drawable?> {
        val name = iconId.orEmpty().substringAfterLast('/').substringBefore('@').substringBefore('.')
                .replace('-', '_').let { if (it.startsWith("ic_")) it else "ic_$it" }
                .let { if (it.endsWith("_24")) it else "${it}_24" }
        // getIdentifier returns 0 for an unknown name, which falls back to the generic marker.
        val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
                .takeIf { it != 0 } ?: R.drawable.ic_marker_24
        // Keyed by the original id, not the derived name, so callers can match each result to its
        // request; a null id becomes empty.
        return Pair(iconId.orEmpty(), ContextCompat.getDrawable(context, resId))
    }

    /** Loads the image at url into imageView for fragment, telling listener how it went. */
    @JvmStatic
    fun loadImage(fragment: Fragment, url: String, imageView: ImageView, listener: RequestListener<Drawable>) {
        // If the listener returns true, Glide does not set the image itself.
        Glide.with(fragment).load(url).listener(listener).into(imageView)
    }
}
