/*
 * Shows a Tag as an icon, an optional label and a value line inside a rounded layout, with the
 * styling chosen by matching the tag's label, case-insensitively, against string resources.
 * setTagContent first resets the views to default styling, then applies a style for that label. It
 * then loads the icon with Glide, from the tag's own icon or from the last entry of its icon list.
 * For the active-reservation label it may run a CountDownTimer to the entry time parsed from the
 * value label, which on finishing starts a second one to the use-by time. Both timers live in
 * fields and are cancelled through cancelCountDownTimer before setTagContent starts new ones.
 */
package io.te2.poi.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.util.TimeUtils
import io.te2.poi.R
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Widget that displays a particular Tag's information (if provided), or a generic message
 */
class CustomTagView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
  /**
   * Counts down to the reservation's entry time; null when no such countdown is running.
   */
  var timerEnterTime: CountDownTimer? = null
  /**
   * Counts down to the reservation's use-by time; null when no such countdown is running.
   */
  var timerUseByTime: CountDownTimer? = null
  var tagIconImageView: ImageView
  var tagLabelTextView: TextView
  var tagValueTextView: TextView
  var tagLayout: RelativeLayout

  init {
    // With attachToRoot true, inflate returns this view itself, so the lookups below search the
    // inflated children.
    val rootView = LayoutInflater.from(context).inflate(R.layout.view_custom_tag, this, true)
    tagIconImageView = rootView.findViewById(R.id.tag_icon_image_view)
    tagLabelTextView = rootView.findViewById(R.id.tag_label_text_view)
    tagValueTextView = rootView.findViewById(R.id.tag_value_text_view)
    tagLayout = rootView.findViewById(R.id.tag_layout)

    attrs?.let {
      val typedArray = context.obtainStyledAttributes(it, R.styleable.CustomTagView, defStyleAttr, 0)
      // The label is shown unless the XML sets labelVisible to false. setTagContent makes it
      // visible again on every call.
      var labelVisible = typedArray.getBoolean(R.styleable.CustomTagView_labelVisible, true)
      tagLabelTextView.visibility = if (labelVisible) View.VISIBLE else View.GONE
      typedArray.recycle()
    }
  }

  /**
   * Restyles the whole widget for one tag, so the same view can be reused for different tags.
   * isFromList shortens long values. The two state flags only matter for the active-reservation
   * and virtual-queue wait-time labels.
   */
  fun setTagContent(
    tag: Tag,
    isQueueingStateOnHold: Boolean = false,
    isParkSystemClosed: Boolean = false,
    isFromList: Boolean = false
  ) {
    // One TypedValue is reused, so each colour is read right after its own resolveAttribute call,
    // before the next call overwrites it.
    val typedValue = TypedValue()
    val theme = context.theme

    theme.resolveAttribute(R.attr.textPrimary, typedValue, true)
    val textPrimaryColorInt = typedValue.data

    theme.resolveAttribute(R.attr.textSecondary, typedValue, true)
    val textSecondaryColorInt = typedValue.data

    theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
    val colorPrimaryInt = typedValue.data

    var label = tag.label

    tagLabelTextView.text = label
    tagLabelTextView.visibility = View.VISIBLE
    tagIconImageView.setImageResource(DEFAULT_ICON)
    tagIconImageView.visibility = View.VISIBLE
    // The placeholder icon is dimmed; label branches that load their own icon raise the alpha back
    // to 1.
    tagIconImageView.alpha = .25f
    // Clears the background and tint left by an earlier tag, since branches below set their own
    // backgrounds.
    tagLayout.setBackgroundResource(0)
    tagLayout.backgroundTintList = null
    tagLayout.alpha = 1f

    // With a null label nothing below changes the value text, its colour or the timers, so these
    // keep whatever the previous call left.
    if (label != null) {
      // Every label except the active reservation gets its value reset and its timers cancelled.
      // An active reservation keeps its running countdown so repeated calls do not restart it.
      if (label.toLowerCase(Locale.getDefault()) != context.getString(R.string.virtual_queue_active_reservation_label).toLowerCase(Locale.getDefault())) {
        // Default values; an active reservation keeps its running timers
        tagValueTextView.text =
              if (isFromList && (tag.valueLabel?.length ?: 0) > 27) tag.valueLabel?.take(27) + "..." else tag.valueLabel
        tagValueTextView.setTextColor(textPrimaryColorInt)
        tagValueTextView.setBackgroundResource(0)
        tagValueTextView.setTypeface(null, Typeface.NORMAL)
        cancelCountDownTimer()
      }

      // The wait-time and "sorry" labels share one outlined, bold, all-caps style and hide the
      // label.
      if (label.toLowerCase(Locale.getDefault()) == context.getString(R.string.wait_time).toLowerCase(Locale.getDefault()) ||
            label.toLowerCase(Locale.getDefault()) == context.getString(R.string.sorry).toLowerCase(Locale.getDefault())) {
        Glide
              .with(context)
              .load(R.drawable.ic_physical_queue_16)
              .into(tagIconImageView)

        tagIconImageView.setColorFilter(colorPrimaryInt, PorterDuff.Mode.MULTIPLY)
        tagIconImageView.alpha = 1.0f
        tagLabelTextView.visibility = View.GONE
        tagValueTextView.setTextColor(colorPrimaryInt)
        tagValueTextView.setTypeface(null, Typeface.BOLD)

        tagValueTextView.setPadding(0,0,0,0)
        tagValueTextView.setAllCaps(true)
        tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_primary_color_stroke)
        // setPadding takes raw pixels, so these insets do not scale with screen density.
        tagLayout.setPadding(16, 8, 24, 8)
      } else if (label.toLowerCase(Locale.getDefault()) == context.getString(R.string.virtual_queue_active_reservation_label).toLowerCase(Locale.getDefault())) {
        Glide
              .with(context)
              .load(R.drawable.ic_vq_logo_white)
              .into(tagIconImageView)

        tagIconImageView.setColorFilter(textSecondaryColorInt, PorterDuff.Mode.MULTIPLY)
        tagIconImageView.alpha = 1.0f
        tagLabelTextView.visibility = View.GONE
        tagValueTextView.setTextColor(textSecondaryColorInt)
        tagValueTextView.setTypeface(null, Typeface.BOLD)
        tagValueTextView.setPadding(0,0,0,0)
        tagLayout.setPadding(16, 8, 24, 8)

        // The first three outcomes return early. That skips the tag-icon loading below, so the
        // white logo loaded above stays in place.
        if (isQueueingStateOnHold) {
          cancelCountDownTimer()
          tagValueTextView.text = context.getString(R.string.virtual_queue_on_hold_value_label)
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_secondary_color)
          return
        } else if (tag.useByTime.isNullOrEmpty() && !tag.isCancellable) {
          cancelCountDownTimer()
          tagValueTextView.text = context.getString(R.string.virtual_queue_redeemable_reservation_value_label)
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_color)
          return
        } else if ((tag.valueLabel?.let { TimeUtils.getMillisInFuture(it) } ?: 0L) < 0L) { // Entry time already passed
          cancelCountDownTimer()
          // When the use-by time has also passed, the negative duration makes CountDownTimer.start
          // call onFinish straight away, which shows the expired state.
          initCountDownTimerUseByTime(tag)
          return
        } else {
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_color)
          cancelCountDownTimer()
          initCountDownTimerEnterTime(tag)
        }
      } else if (label.toLowerCase(Locale.getDefault()) == context.getString(R.string.virtual_queue_wait_time_label).toLowerCase(Locale.getDefault())) {
        Glide
              .with(context)
              .load(R.drawable.ic_vq_logo_white)
              .into(tagIconImageView)

        tagLabelTextView.visibility = View.GONE

        // While the system is closed, the tag uses primary colours, a dark background and the
        // closed message in place of the tag's value.
        if (isParkSystemClosed) {
          tagIconImageView.setColorFilter(textPrimaryColorInt, PorterDuff.Mode.MULTIPLY)
          tagIconImageView.alpha = 1.0f
          tagValueTextView.setTextColor(textPrimaryColorInt)
          tagValueTextView.setTypeface(null, Typeface.BOLD)
          tagValueTextView.setPadding(0,0,0,0)
          tagValueTextView.text = tagValueTextView.context.getString(R.string.entitlement_detail_cta_reserve_virtual_queue_system_closed)
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_darkhighlight_color)
          tagLayout.setPadding(16, 8, 24, 8)
        } else {
          tagIconImageView.setColorFilter(textSecondaryColorInt, PorterDuff.Mode.MULTIPLY)
          tagIconImageView.alpha = 1.0f
          tagValueTextView.setTextColor(textSecondaryColorInt)
          tagValueTextView.setTypeface(null, Typeface.BOLD)
          tagValueTextView.setPadding(0,0,0,0)
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_primary_color)
          tagLayout.setPadding(16, 8, 24, 8)
        }
      } else if (label.toLowerCase(Locale.getDefault()) == context.getString(R.string.lets_go).toLowerCase(Locale.getDefault())) {
        // Keeps the default value text and colours; only bold text and a different icon are
        // applied.
        tagValueTextView.setTypeface(null, Typeface.BOLD)
        Glide
                .with(context)
                .load(R.drawable.ic_short_lines_24)
                .into(tagIconImageView)
      } else {
        tagValueTextView.setTypeface(null, Typeface.NORMAL)
      }
    }

    // A non-empty id on the tag's own icon wins; otherwise the last image of the icons list is
    // used. With neither, the dimmed placeholder stays.
    val iconSrc = (if (tag.icon != null) tag.icon!!.id else null)
    val iconList: List<Image>? = tag.icons

    if (tag.icon != null && !TextUtils.isEmpty(iconSrc)) {
      setIcon(iconSrc)
    } else if (!iconList.isNullOrEmpty()) {
      setIcon(iconList[iconList.size - 1].src)
    }

    // The icon gets this view's own content description only when the tag has an icon id and that
    // description is set; in every other case it gets the error description.
    if (iconSrc.isNullOrEmpty()) {
      tagIconImageView.contentDescription = context.getString(R.string.tag_icon_error_content_description)
    } else if (!contentDescription.isNullOrEmpty()) {
      tagIconImageView.contentDescription = contentDescription
    } else {
      tagIconImageView.contentDescription = context.getString(R.string.tag_icon_error_content_description)
    }
  }

  /**
   * Cancels both countdown timers
   */
  fun cancelCountDownTimer() {
    // Each reference is nulled after cancelling so the next start creates a fresh timer and a
    // later cancel does nothing.
    timerEnterTime?.cancel()
    timerEnterTime = null
    timerUseByTime?.cancel()
    timerUseByTime = null
  }

  /**
   * Starts the countdown to the entry time given by the tag's value label
   */
  private fun initCountDownTimerEnterTime(tag: Tag) {
    // Nothing to count down without a value label
    if (tag.valueLabel.isNullOrEmpty()) {
      return
    }
    // The guard above ensures let runs here, so the non-null assertion below holds whenever the
    // parse yields a value.
    val millisInFuture = tag.valueLabel?.let { TimeUtils.getMillisInFuture(it) }
    timerEnterTime = object : CountDownTimer(millisInFuture!!, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        val sb = StringBuilder()

        // Hours appear only when non-zero; minutes and seconds are zero-padded. For example,
        // 3,725,000 ms gives 1 hour with 125,000 ms left, then 2 minutes with 5,000 ms left, then
        // 5 seconds: "1:02:05". 545,000 ms gives "09:05".
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        val millisLeftAfterHours = millisUntilFinished - TimeUnit.HOURS.toMillis(hours)

        if (hours > 0) {
          sb.append(hours).append(":")
        }

        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeftAfterHours)
        val millisLeftAfterMinutes = millisLeftAfterHours - TimeUnit.MINUTES.toMillis(minutes)

        if (minutes < 10) {
          sb.append("0")
        }
        sb.append(minutes).append(":")

        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeftAfterMinutes)
        if (seconds < 10) {
          sb.append("0")
        }
        sb.append(seconds)

        tagValueTextView.text = String.format(context.getString(R.string.virtual_queue_active_reservation_value_label), sb.toString())
      }

      override fun onFinish() {
        // The entry time has passed: show the reservation as redeemable and count down to its use-by time.
        tagValueTextView.text = context.getString(R.string.virtual_queue_redeemable_reservation_value_label)
        // Starts the use-by countdown. With no use-by time it returns at once and the redeemable
        // text stays.
        initCountDownTimerUseByTime(tag)
      }
    }.start()
  }

  /**
   * Starts the countdown to the tag's use-by time
   */
  private fun initCountDownTimerUseByTime(tag: Tag) {
    // Nothing to count down without a use-by time
    if (tag.useByTime.isNullOrEmpty()) {
      return
    }

    val millisInFuture = tag.useByTime?.let { TimeUtils.getMillisInFuture(it) }

    // Check if perk has less than 15 minutes on initial timer start. If so, color it expiring.
    if (millisInFuture!! > (60 * 15 * 1000)) {
      tagValueTextView.text = context.getString(R.string.virtual_queue_redeemable_reservation_value_label)
      tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_color)
    } else {
      tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_secondary_color)
    }

    timerUseByTime = object : CountDownTimer(millisInFuture, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        // Ticks above 15 minutes change nothing. Within the last 15 minutes each tick shows
        // minutes and seconds, e.g. 754,000 ms gives 12 minutes with 34,000 ms left: "12:34".
        if (millisUntilFinished <= (60 * 15 * 1000)) {
          tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_secondary_color)
          val sb = StringBuilder()
          val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
          val millisLeftAfterMinutes = millisUntilFinished - TimeUnit.MINUTES.toMillis(minutes)
          if (minutes < 10) {
            sb.append("0")
          }
          sb.append(minutes).append(":")

          val seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeftAfterMinutes)
          if (seconds < 10) {
            sb.append("0")
          }
          sb.append(seconds)

          tagValueTextView.text = String.format(context.getString(R.string.virtual_queue_expiring_reservation_value_label), sb.toString())
        }
      }

      // Runs when the use-by time is reached, and at once if it had already passed when the timer
      // started.
      override fun onFinish() {
        tagLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_queueing_error_color)
        tagValueTextView.text =
              context.getString(R.string.virtual_queue_expired_reservation_value_label)
      }
    }.start()
  }

  /**
   * Method that downloads an image of the icon
   * and if not, then it just shows an error circle (the default)
   */
  private fun setIcon(imageUrl: String?) {
    // A failed load, including a missing URL, falls back to the custom circle.
    Glide
        .with(context)
        .load(imageUrl)
        .listener(object : RequestListener<Drawable?> {
          // Returning true tells Glide the failure is handled, so only the circle set here is
          // shown.
          override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
            tagIconImageView.setImageResource(R.drawable.custom_tag_circle)
            return true
          }

          // Returning false lets Glide put the loaded drawable into the view as usual.
          override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            return false
          }
        })
        .into(tagIconImageView)
  }

  fun isLabelVisible(): Boolean {
    // Reflects the current state, which setTagContent resets and may hide for some labels after
    // setLabelVisible is called.
    return tagLabelTextView.visibility == View.VISIBLE
  }

  fun setLabelVisible(isLabelVisible: Boolean) {
    tagLabelTextView.visibility = if (isLabelVisible) View.VISIBLE else View.GONE
  }

  companion object {

    const val WAIT_TIME = "Wait time"

    /**
     * Places a default error circle icon drawable for the icon view
     */
    private val DEFAULT_ICON = R.drawable.ic_error_placeholder

    private fun convertDpToPixel(dp: Float, context: Context): Float {
      // Scales by density relative to the 160 dpi baseline. For example, 16 dp at 480 dpi gives 16
      // * 3 = 48 px.
      return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
  }
}
