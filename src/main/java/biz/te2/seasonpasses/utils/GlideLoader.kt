/*
 * Starts a Glide request tied to the activity. One resource serves as both the placeholder and the
 * error image, and the outcome goes to an optional callback.
 */
package biz.te2.seasonpasses.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/** Loads a venue image into a view; while loading or on failure the view shows the placeholder. */
object GlideLoader {

    interface GlideCallback {
        fun onSuccess()
        fun onError()
    }

    fun load(activity: Activity?, imageView: ImageView, url: String?) {
        // A placeholder of 0 is no resource, so no placeholder or error image is shown.
        load(activity, imageView, url, 0, null)
    }

    fun load(activity: Activity?, imageView: ImageView, url: String?, placeholder: Int, callback: GlideCallback?) {
        // A missing or finishing activity starts no load.
        if (activity == null || activity.isFinishing) return
        Glide.with(activity)
                .load(url)
                .apply(RequestOptions().placeholder(placeholder).error(placeholder))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        callback?.onError()
                        // Returning false lets Glide go on to show the error image in the view.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        callback?.onSuccess()
                        // Returning false lets Glide put the image into the view as usual.
                        return false
                    }
                })
                .into(imageView)
    }
}
