/*
 * Shows each active reservation as a card that is on hold, counting down to its entry time,
 * redeemable with a QR code, or a paid card, with a cancel button when allowed. setData replaces
 * the list, and onBindViewHolder passes the item and a cancel lambda to ViewHolder.bind. bind
 * stops any running timer, then initReservation resets the optional sections, fills the texts and
 * picks one state. A waiting card counts down to enterTime, then switches itself to the QR code
 * and a use-by timer. Detaching a holder cancels its timer, and attaching it binds it again to
 * restart one.
 */
package io.te2.defaults.views

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.util.TimeUtils
import io.te2.defaults.R
import io.te2.qsmart.model.ActiveReservationUI
import java.util.concurrent.TimeUnit

/**
 * cancelReservationCallback receives the id of the reservation whose cancel button was tapped.
 */
class ActiveReservationAdapter(private val cancelReservationCallback: (String) -> Unit): RecyclerView.Adapter<ActiveReservationAdapter.ViewHolder>() {
    var list = listOf<ActiveReservationUI>()

    fun setData(list: List<ActiveReservationUI>) {
        this.list = list
        // A full refresh rebinds every visible row, and each rebind restarts that row's timer
        // through bind.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vq_active_reservation_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda captures this item, so a tap reports the id of the reservation that was
        // bound, not whatever is at the position later.
        val item = list[position]
        holder.bind(item) {
            cancelReservationCallback(item.id)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val headLine: TextView = view.findViewById(R.id.vq_active_reservation_headline_tv)
        private val description: TextView = view.findViewById(R.id.vq_active_reservation_description_tv)
        private val poiImage: ImageView = view.findViewById(R.id.vq_active_reservation_poi_image_iv)
        private val poiName: TextView = view.findViewById(R.id.vq_active_reservation_poi_name_tv)
        private val guestsCount: TextView = view.findViewById(R.id.vq_active_reservation_guest_tv)
        private val countDown: TextView = view.findViewById(R.id.vq_active_reservation_count_down_tv)
        private val redeemableCode: ImageView = view.findViewById(R.id.redeemable_code)
        private val expiresAt: TextView = view.findViewById(R.id.redeemable_expires_at_tv)
        private val cancelCTA: TextView = view.findViewById(R.id.cancel_section_cta)
        private val redeemableGroup: Group = view.findViewById(R.id.redeemableSectionGroup)
        private val cancelGroup: Group = view.findViewById(R.id.vq_active_reservation_cancelGroup)
        private val onHoldGroup: Group = view.findViewById(R.id.vq_active_reservation_onHoldGroup)
        private val warningTv: TextView = view.findViewById(R.id.vq_active_reservation_on_hold_warning_tv)
        private val paidReservationBannerTv: TextView = view.findViewById(R.id.paid_reservation_banner)
        /**
         * Both lateinit fields are set only in bind, so initReservation and the click listener
         * must not run before bind.
         */
        private lateinit var activeReservation: ActiveReservationUI
        private lateinit var cancelFunction: (() -> Unit)
        /**
         * A holder tracks one timer here: first the entry-time timer, then the use-by timer that
         * replaces it in onFinish.
         */
        private var timer: CountDownTimer? = null

        /*
        * Cancels the running countdown timer, if any, so it does not keep updating the views
        * */
        fun cancelCountDownTimer() {
            timer?.cancel()
            timer = null
        }
        
        private fun displayImage(poiImageUrl: String) {
            val context = itemView.context ?: return
            // The second element of the pair from loadDrawable is the placeholder, and the bundled
            // POI marker is used when it is null.
            val poiPlaceholder = ImageUtils.loadDrawable(context, poiImageUrl).second
                    ?: ContextCompat.getDrawable(context, R.drawable.img_placeholder_poi_marker)
            ImageUtils.loadRoundedImage(context,
                    poiImageUrl,
                    poiImage,
                    poiPlaceholder!!,
                    R.drawable.img_placeholder_poi_marker
            )
        }

        /*
        * Receives the info about the reservation, as well as a function (() -> Unit) that the cancel button invokes
        * */
        fun bind(reservation: ActiveReservationUI, function: () -> Unit) {
            // A recycled holder may still run the previous reservation's timer, and its ticks
            // would overwrite this card's countdown text.
            cancelCountDownTimer()
            activeReservation = reservation
            cancelFunction = function
            initReservation()
        }

        private fun initReservation() {
            // Holders are reused, so every optional section starts hidden, and only the branch
            // chosen below shows what it needs.
            redeemableGroup.visibility = View.GONE
            cancelGroup.visibility = View.GONE
            onHoldGroup.visibility = View.GONE
            expiresAt.visibility = View.GONE
            paidReservationBannerTv.visibility = View.GONE
            // When nameAndImageUrl is null, the name and image views are not set here.
            activeReservation.nameAndImageUrl?.let {
                poiName.text = it.first
                displayImage(it.second)
            }
            headLine.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_headline)
            val guestCount = activeReservation.guestCount
            // A count of 3 uses the plural string with 3 filled in, while 1 or less, including 0,
            // uses the one-guest string.
            guestsCount.text =
                    if (guestCount > 1)
                        itemView.context.getString(R.string.virtual_queue_management_active_reservation_guest_count, guestCount)
                    else
                        itemView.context.getString(R.string.virtual_queue_management_active_reservation_one_guest_count)
            // The click listener is set only for cancelable reservations, and the group holding
            // the button stays hidden otherwise.
            if (activeReservation.isCancelable) {
                cancelGroup.visibility = View.VISIBLE
                cancelCTA.setOnClickListener {
                    cancelFunction.invoke()
                }
            }
            //Reservations that are On Hold
            if (activeReservation.isQueueingStateOnHold) {
                // An on-hold card gets a warning and a fixed label, with no QR code and no timer.
                onHoldGroup.visibility = View.VISIBLE
                warningTv.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_on_hold_warning)
                description.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_description)
                countDown.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_on_hold)
                countDown.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(itemView.context, R.color.queueingSecondaryColor))
            }
            //Standard and Premium
            else {
                // The check skips only when useByTime is an empty string and the reservation is
                // not cancelable. A null useByTime gives null == true, which is false, so it does
                // not skip.
                val shouldSkipToPaidReservation = activeReservation.useByTime?.isEmpty() == true && !activeReservation.isCancelable
                if (!shouldSkipToPaidReservation) {
                    // Premium reservations, like skipped ones, fall through to the paid banner
                    // below.
                    if (!activeReservation.isPremium) {
                        val timeSinceEnterTime = TimeUtils.getMillisInFuture(activeReservation.enterTime)
                        // A value below zero means the entry time has already passed, so the card
                        // goes straight to the redeemable state.
                        if (timeSinceEnterTime < 0) {
                            showQRCode(activeReservation)
                            initCountDownTimerUseByTime(activeReservation)
                            // These returns keep the waiting and redeemable cards from reaching
                            // the paid-banner code below.
                            return
                        }
                        description.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_description)
                        countDown.backgroundTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(itemView.context, R.color.queueingColor))
                        initCountDownTimerEnterTime(activeReservation)
                        return
                    }
                }
                // The paid branch shows the banner and the QR code but no expiry text and no
                // timer.
                paidReservationBannerTv.visibility = View.VISIBLE
                countDown.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(itemView.context, R.color.queueingColor))
                showQRCode(activeReservation)
            }
        }

        private fun initCountDownTimerEnterTime(reservation: ActiveReservationUI) {
            val millisInFuture = TimeUtils.getMillisInFuture(reservation.enterTime)
            // A tick every 1000 ms refreshes the label once a second until enterTime.
            timer = object : CountDownTimer(millisInFuture, 1000) { // 1 second tick
                override fun onTick(millisUntilFinished: Long) {
                    val secondsBuilder = StringBuilder()
                    var millisLeft = millisUntilFinished
                    //Subtract each unit from millisLeft before computing the next, smaller one
                    val hours = TimeUnit.MILLISECONDS.toHours(millisLeft)
                    millisLeft -= TimeUnit.HOURS.toMillis(hours)
                    // For example, 3,725,000 ms gives 1 hour and leaves 125,000, which is 2
                    // minutes and 5 seconds, so the text is "1:02:05". With under an hour, 125,000
                    // gives "02:05" with no hour part.
                    if (hours > 0)
                        secondsBuilder.append(hours).append(":")
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeft)
                    millisLeft -= TimeUnit.MINUTES.toMillis(minutes)
                    if (minutes < 10)
                        secondsBuilder.append("0")
                    secondsBuilder.append(minutes).append(":")
                    val secondsVal = TimeUnit.MILLISECONDS.toSeconds(millisLeft)
                    if (secondsVal < 10)
                        secondsBuilder.append("0")
                    secondsBuilder.append(secondsVal)
                    // The joined time is put into the localized ride-in string.
                    val timeLeftText = String.format(itemView.context.getString(R.string.virtual_queue_management_active_reservation_ride_in), secondsBuilder.toString())
                    countDown.text = timeLeftText
                }

                //When countDown end, show the qrcode and init a new countDown Timer
                override fun onFinish() {
                    // The same holder becomes redeemable, and the use-by timer it starts takes
                    // this timer's place in the timer field.
                    showQRCode(reservation)
                    initCountDownTimerUseByTime(reservation)
                }
            }.apply {
                this.start()
            }
        }

        private fun showQRCode(reservation: ActiveReservationUI) {
            headLine.text = itemView.context.getString(R.string.virtual_queue_management_redeemable_reservation_headline)
            description.text = itemView.context.getString(R.string.virtual_queue_management_redeemable_reservation_description)
            countDown.text = itemView.context.getString(R.string.virtual_queue_management_redeemable_reservation_get_on_now)
            redeemableGroup.visibility = View.VISIBLE
            val qrCodeWriter = QRCodeWriter()
            // The authCode is encoded as a 250 by 250 QR matrix, and the bitmap takes its width
            // and height from the matrix.
            val bitMatrix = qrCodeWriter.encode(reservation.authCode, BarcodeFormat.QR_CODE, 250, 250)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha channel, which a black and white code does not need.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Set modules become opaque black and the rest opaque white, one setPixel per
                    // cell, which is 62,500 calls at 250 by 250.
                    bmp.setPixel(x, y, if (bitMatrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
                }
            }
            redeemableCode.setImageBitmap(bmp)
        }

        private fun initCountDownTimerUseByTime(reservation: ActiveReservationUI) {
            val useByTime = reservation.useByTime
            // Without a use-by time, the card shows the QR code but no expiry text and no expiry
            // timer.
            if (useByTime.isNullOrEmpty()) return
            // The pattern gives 12-hour time with a marker, so 14:30 shows as "02:30 PM".
            val format = "hh:mm a"
            val expiresAt =
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val dateTime = java.time.ZonedDateTime.parse(useByTime)
                        java.time.format.DateTimeFormatter.ofPattern(format).format(dateTime)
                    } else {
                        val dateTime = org.joda.time.DateTime(useByTime)
                        dateTime.toString(org.joda.time.format.DateTimeFormat.forPattern(format))
                    }
            val expiresAtString = itemView.context.getString(R.string.virtual_queue_management_redeemable_reservation_expires_at)
            this.expiresAt.text = String.format(expiresAtString, expiresAt)
            this.expiresAt.visibility = View.VISIBLE
            countDown.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, R.color.queueingColor))
            // The remaining time until useByTime sets how long the timer runs.
            val millisInFuture = TimeUtils.getMillisInFuture(useByTime)
            // This timer only watches for the expiry warning and does not change the countdown
            // text.
            timer = object : CountDownTimer(millisInFuture, 1000) {
                override fun onTick(millisLeft: Long) {
                    // if 15 minutes or less are left
                    if (millisLeft <= 900000) {
                        // The on-hold group is reused to show the expiring-soon warning. Nothing
                        // hides it again until the next bind resets the card.
                        this@ViewHolder.onHoldGroup.visibility = View.VISIBLE
                        warningTv.text = itemView.context.getString(R.string.virtual_queue_management_active_reservation_expiring_soon)
                    }
                }

                // At expiry nothing changes, and the card stays redeemable until the data is
                // replaced.
                override fun onFinish() {}
            }.apply {
                this.start()
            }
        }
    }

    /**
     * One card per reservation in the current list.
     */
    override fun getItemCount(): Int = list.size

    /*
    * Cancels the holder's countdown timer once the holder gets detached from the window
    **/

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // This stops ticks for views that are off screen. A timer is started again when the
        // holder is attached or bound again.
        holder.cancelCountDownTimer()
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition is NO_POSITION while updates are pending, and the size check keeps a
        // shrunk list from being indexed out of range.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION && position < list.size) {
            // Rebinding computes the remaining time again from now, so a timer cancelled on detach
            // resumes with the right value.
            onBindViewHolder(holder, position)
        }
    }
}
