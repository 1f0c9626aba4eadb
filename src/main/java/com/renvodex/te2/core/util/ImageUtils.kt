package com.renvodex.te2.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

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
    fun loadRoundedImage(context: Context, url: String?, imageView: ImageView, placeholder: Drawable, @DrawableRes errorRes: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(errorRes)
                .apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    /** Loads the image at url into imageView, showing placeholderRes meanwhile and when it fails. */
    @JvmStatic
    fun loadImage(context: Context, url: String, imageView: ImageView, @DrawableRes placeholderRes: Int) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }

    /** Loads the image at url into imageView for fragment, telling listener how it went. */
    @JvmStatic
    fun loadImage(fragment: Fragment, url: String, imageView: ImageView, listener: RequestListener<Drawable>) {
        Glide.with(fragment).load(url).listener(listener).into(imageView)
    }
}
