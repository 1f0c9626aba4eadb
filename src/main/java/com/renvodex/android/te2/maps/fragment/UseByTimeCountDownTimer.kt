/*
 * Counts down to a reservation's use-by time, ticking each second but changing the display only
 * once 15 minutes or less remain. From then on it shows the remaining minutes and seconds in the
 * expiring label and tints the layout with the queueing secondary colour. On finish it tints the
 * layout with the error colour and shows the expired label.
 */
package com.renvodex.android.te2.maps.fragment

import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.renvodex.android.te2.maps.R

class UseByTimeCountDownTimer(
    private val textViewTime: TextView,
    private val fragment: PoiDetailFragment,
    private val layout: ConstraintLayout,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        if (millisUntilFinished <= 15 * 60 * 1000) // <= 15 min remaining
        {
            val stringBuilder = StringBuilder()

            // No hour part is needed because this branch runs only with at most 15 minutes left.
            // For example, 605,000 ms gives minute 10 and second 5, shown as "10:05".
            val second = (millisUntilFinished / 1000) % 60
            val minute = (millisUntilFinished / (1000 * 60) % 60)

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
                    ?.getString(R.string.virtual_queue_expiring_reservation_value_label)
                    .orEmpty(),
                stringBuilder.toString()
            )
            textViewTime.text = remainingTime
            fragment?.context?.let {
                layout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.queueingSecondaryColor))
            }
        }
    }

    override fun onFinish() {
        fragment.context?.let {
            layout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorError))
        }
        textViewTime.text = fragment.context?.getString(R.string.virtual_queue_expired_reservation_value_label)
    }
}
