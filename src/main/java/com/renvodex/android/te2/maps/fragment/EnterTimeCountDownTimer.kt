/*
 * Counts down to a reservation's entry time and rewrites the text view once per second with the
 * remaining time, formatted into a localized label. When the countdown ends it shows the
 * redeemable label. It then asks the fragment to start the next timer, for the use-by time, and
 * passes both layouts on unchanged.
 */
package com.renvodex.android.te2.maps.fragment

import android.os.CountDownTimer
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.renvodex.android.te2.maps.R

class EnterTimeCountDownTimer(
    private val textViewTime: TextView,
    private val fragment: PoiDetailFragment,
    private val useByTime: String,
    private val layout: ConstraintLayout,
    private val upsellTextView: ConstraintLayout,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val stringBuilder = StringBuilder()

        // Example: 3,725,000 ms gives hour 1, minute 2 and second 5, shown as "1:02:05". Under an
        // hour the hour part is dropped, as in "02:05", and the hour itself is never zero-padded.
        val second = (millisUntilFinished / 1000) % 60
        val minute = (millisUntilFinished / (1000 * 60) % 60)
        val hour = millisUntilFinished / (1000 * 60 * 60)

        if (hour > 0) {
            stringBuilder.append(hour).append(":")
        }

        if (minute < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(minute).append(":")

        if (second < 10) {
            stringBuilder.append("0")
        }

        stringBuilder.append(second)
        val remainingTime = String.format(
            fragment
                .context
                ?.getString(R.string.virtual_queue_active_reservation_value_label)
                .orEmpty(),
            stringBuilder.toString()
        )
        textViewTime.text = remainingTime
    }

    override fun onFinish() {
        textViewTime.text = fragment.context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
        fragment.initCountDownTimerUseByTime(useByTime, textViewTime, layout, upsellTextView)
    }
}
