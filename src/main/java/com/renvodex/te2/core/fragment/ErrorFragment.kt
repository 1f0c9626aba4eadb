/*
 * Builds its single centered TextView in code, with no layout file, holding the
 * error_unknown_problem string. It takes no arguments, so newInstance only constructs it and
 * recreation has nothing to restore.
 */
package com.renvodex.te2.core.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvodex.te2.core.R

/**
 * Stands where content could not be loaded, with the generic error message.
 */
class ErrorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                gravity = Gravity.CENTER
                setText(R.string.error_unknown_problem)
            }

    companion object {
        @JvmStatic
        fun newInstance() = ErrorFragment()
    }
}
