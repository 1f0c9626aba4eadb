/*
 * Reads its bounds and theme from the arguments newInstance stores and opens the platform date
 * picker on today, clamped into those bounds. Each pick goes to a listener held in a field.
 */
package com.renvodex.te2.core.view

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker limited to [minDate, maxDate], reporting the picked year, month (zero-based) and day.
 */
class Te2DatePickerDialog : DialogFragment() {

    /**
     * Kept only in memory, not in the arguments, so after the fragment is recreated it stays null
     * until set again and picks are dropped.
     */
    private var onDateSetListener: ((year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit)? = null

    fun setOnDateSetListener(listener: (year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
        onDateSetListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing key reads as 0.
        val maxDate = args.getLong(ARG_MAX_DATE)
        val minDate = args.getLong(ARG_MIN_DATE)
        // Clamps now into the range: with min 1000, max 5000 and now 9000 it shows 5000, and if
        // min exceeds max, min wins.
        val shown = Calendar.getInstance().apply { timeInMillis = maxOf(minDate, minOf(maxDate, timeInMillis)) }
        return DatePickerDialog(requireContext(), args.getInt(ARG_THEME), { _, year, month, dayOfMonth ->
            onDateSetListener?.invoke(year, month, dayOfMonth)
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).apply {
            datePicker.minDate = minDate
            datePicker.maxDate = maxDate
        }
    }

    companion object {
        private const val ARG_MAX_DATE = "ARG_MAX_DATE"
        private const val ARG_MIN_DATE = "ARG_MIN_DATE"
        private const val ARG_THEME = "ARG_THEME"

        /**
         * Takes the upper bound first, then the lower bound.
         */
        fun newInstance(maxDate: Long, minDate: Long, theme: Int) = Te2DatePickerDialog().apply {
            arguments = Bundle().apply {
                putLong(ARG_MAX_DATE, maxDate)
                putLong(ARG_MIN_DATE, minDate)
                putInt(ARG_THEME, theme)
            }
        }
    }
}
