/*
 * Glide-based image loading for the map screens. POI marker bitmaps are looked up in the on-disk
 * icon cache of ImageSaverUtil before the network is used. View loading shows a progress bar and
 * hides it when the request ends. The rounded and bundled-drawable loaders pass through to core's
 * ImageUtils.
 */
package com.renvodex.android.te2.maps.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Image loading for the map screens; the shared helpers are in core's ImageUtils.
 */
object ImageUtils {

    /**
     * Loads the image (sticker first, then the POI image) of the wrapped POI as its marker drawable,
     * from the icon cache when it holds it. A POI with no image keeps its drawable.
     */
    suspend fun loadPoiImageBitmap(fragment: Fragment, poiWrapper: MapPoiWrapper?) {
        val poi = poiWrapper?.poi ?: return
        val url = poi.sticker?.image?.url ?: poi.image?.url ?: return
        // The application context keeps the Glide request and the cache lookup independent of the
        // fragment. A detached fragment, which has no context, ends the call.
        val context = fragment.context?.applicationContext ?: return
        // Both the file read and Glide's blocking submit().get() run on the IO dispatcher, because
        // Glide rejects get() on the main thread.
        val bitmap = withContext(Dispatchers.IO) {
            // The URL is the cache key, so a second load of the same URL reads the PNG saved by
            // the first.
            ImageSaverUtil.loadImageBitmap(context, url) ?: try {
                Glide.with(context).asBitmap().load(url).submit().get()
                        .also { ImageSaverUtil.saveImageBitmap(context, it, url) }
            } catch (e: Exception) {
                // Any load failure yields null, and the call then returns before the drawable is
                // set.
                null
            }
        } ?: return
        // The drawable is paired with its URL; MapView draws only the drawable half of the pair.
        poiWrapper.drawable = Pair(url, BitmapDrawable(context.resources, bitmap))
    }

    /** Loads url into imageView, with progressBar shown until the load ends. */
    fun loadImage(activity: Activity?, url: String, imageView: ImageView, progressBar: ProgressBar) {
        // With no activity the progress bar is left as it was.
        val context = activity ?: return
        progressBar.visibility = View.VISIBLE
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                // Returning false lets Glide go on to put the result, or the error, into
                // imageView.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                return false
            }
        }).into(imageView)
    }

    fun loadRoundedImage(context: Context, url: String?, imageView: ImageView, placeholder: Drawable?, @DrawableRes errorRes: Int) {
        com.renvodex.te2.core.util.ImageUtils.loadRoundedImage(context, url, imageView, placeholder, errorRes)
    }

    fun loadDefaultImage(context: Context, drawable: Pair<String, Drawable?>, imageView: ImageView) {
        Glide.with(context).load(drawable.second).into(imageView)
    }

    /** The bundled drawable for an icon id, the generic marker for an unknown one. */
    fun loadDrawable(context: Context, iconId: String?): Pair<String, Drawable> =
            com.renvodex.te2.core.util.ImageUtils.loadDrawable(context, iconId).let { Pair(it.first, it.second!!) }
}
