/*
 * Shows a message as an indefinite snackbar whose body is inflated off the main thread.
 * showSnackBar stores the message, context and tap callback, then starts an AsyncLayoutInflater.
 * When inflation finishes, onLayoutFinished fills in the texts, picks the action label, icon and
 * description by message type, starts the thumbnail load through Glide, and only then builds and
 * shows the snackbar. Because the listener reads the stored fields, showSnackBar must run first,
 * and a second call before inflation finishes makes the first layout show the newer message.
 * dismiss closes whichever snackbar was built last.
 */
package io.te2.defaults.notifications

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageType
import io.te2.defaults.R

class NotificationBar() {

    /**
     * Set in showSnackBar and used by loadThumbnail for Glide; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var message: Message? = null
    private var snackBar: Snackbar? = null
    private var onLayoutClick: () -> Unit = {}

    /**
     * Runs on the main thread once inflation completes; container is the ViewGroup given to
     * inflate and becomes the snackbar's parent.
     */
    private val onLayoutFinished = AsyncLayoutInflater.OnInflateFinishedListener { view, _, container ->

        val couponWhiteFiller = view.findViewById<View>(R.id.notification_coupon_white_filler)
        val notificationImageView = view.findViewById<ImageView>(R.id.notification_image_view)
        val titleTextView = view.findViewById<TextView>(R.id.notification_title_text_view)
        val savingsTextView = view.findViewById<TextView>(R.id.notification_savings_text_view)
        val descriptionTextView = view.findViewById<TextView>(R.id.notification_description_text_view)

        val dismissButton = view.findViewById<TextView>(R.id.notification_left_button)
        val actionButton = view.findViewById<TextView>(R.id.notification_right_button)

        // The left button closes the snackbar, while a tap anywhere else on the layout runs the
        // caller's callback.
        dismissButton.setOnClickListener { dismiss() }
        view.setOnClickListener { onLayoutClick() }

        // The !! relies on showSnackBar having set message before inflation was started.
        titleTextView.text = message!!.title
        savingsTextView.text = message!!.savingsLabel
        descriptionTextView.text = message!!.description

        // Clear any previous background
        notificationImageView.setBackgroundResource(0)

        // Message types outside these cases leave the icon, label and filler as the layout defines
        // them.
        when (message?.messageType) {
            MessageType.COUPON -> {
                couponWhiteFiller.visibility = View.VISIBLE
                actionButton.setText(R.string.show_offer)
                notificationImageView.setImageResource(R.drawable.snipe_with_coupon)
                notificationImageView.contentDescription = view.context.getString(R.string.coupon_image)
                // SRC_IN keeps only the icon's shape and paints it in the discount color.
                notificationImageView.setColorFilter(ContextCompat.getColor(view.context, R.color.colorDiscount), PorterDuff.Mode.SRC_IN)
            }
            MessageType.RECOMMENDATION, MessageType.INFO -> {
                couponWhiteFiller.visibility = View.INVISIBLE
                actionButton.setText(R.string.learn_more)
                notificationImageView.setImageResource(R.drawable.ic_info_alt_24)
                notificationImageView.contentDescription = view.context.getString(R.string.info_image)
                // Only the info types pass a background color; the others pass 0, which
                // loadThumbnail treats as no background.
                loadThumbnail(R.drawable.ic_info_alt_24, R.color.colorPrimary, notificationImageView)
            }
            MessageType.EVENT, MessageType.PRODUCT -> {
                couponWhiteFiller.visibility = View.INVISIBLE
                actionButton.setText(R.string.learn_more)
                notificationImageView.setImageResource(R.drawable.error_product_type_thumbnail)
                notificationImageView.contentDescription = view.context.getString(R.string.product_image)
                loadThumbnail(R.drawable.error_product_type_thumbnail, 0, notificationImageView)
            }
            MessageType.POI -> {
                couponWhiteFiller.visibility = View.INVISIBLE
                actionButton.setText(R.string.learn_more)
                notificationImageView.setImageResource(R.drawable.error_poi_type_thumbnail)
                notificationImageView.contentDescription = view.context.getString(R.string.poi_image)
                loadThumbnail(R.drawable.error_poi_type_thumbnail, 0, notificationImageView)
            }
            else -> {
            }
        }

        // The text is never seen because the built-in text view is hidden below.
        snackBar = Snackbar.make(container!!, "snackBar", Snackbar.LENGTH_INDEFINITE)
        val snackBarLayout = snackBar?.view as Snackbar.SnackbarLayout
        snackBarLayout.setPadding(0, 0, 0, 0)
        snackBarLayout.findViewById<View>(com.google.android.material.R.id.snackbar_text).visibility = View.INVISIBLE
        // addView throws if the view already has a parent, so it is attached only when unattached.
        if (view.parent == null) {
            (snackBar?.view as Snackbar.SnackbarLayout).addView(view, 0)
        }
        snackBar?.show()
    }

    private fun loadThumbnail(placeholder: Int, background: Int, notificationImageView: ImageView) {
        // When the message's thumbnail URL loads, it replaces the type icon set earlier; until
        // then the placeholder shows.
        Glide.with(context).load(message?.thumbnailImageUrl).placeholder(placeholder).listener(object : RequestListener<Drawable> {
            // Keeps the placeholder on the given background when the thumbnail can't be loaded
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                if (background != 0) {
                    notificationImageView.setBackgroundResource(background)
                }
                // Returning false lets Glide go on to update the target as usual.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(notificationImageView)
    }

    fun showSnackBar(container: ViewGroup,
                     message: Message,
                     context: Context,
                     onSnackBarViewTapped: () -> Unit = {}) {
        this.message = message
        this.context = context
        onLayoutClick = onSnackBarViewTapped

        // Inflation runs in the background, so the snackbar appears only when onLayoutFinished
        // runs.
        AsyncLayoutInflater(container.context).inflate(R.layout.notification_bar, container, onLayoutFinished)
    }

    fun dismiss() {
        // Does nothing if no snackbar has been built yet.
        snackBar?.dismiss()
    }
}
