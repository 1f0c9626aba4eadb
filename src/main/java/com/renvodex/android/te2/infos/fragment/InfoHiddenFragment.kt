/*
 * Builds its view in code: a ScrollView around a vertical list of title and body rows taken from
 * the InfoLink in the arguments. A logger button is added only when the hosting activity
 * implements LoggerListener. newInstance supplies the link, which is read back from the arguments
 * bundle.
 */
package com.renvodex.android.te2.infos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvodex.android.te2.infos.R
import com.renvodex.te2.core.model.InfoLink

/**
 * The hidden settings page reached from About: one row per info of the link (app id, user id,
 * test device id, library builds), and a button that opens the debug logger through the host.
 */
class InfoHiddenFragment : Fragment() {

    interface LoggerListener {
        fun showLogger()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // Arguments survive recreation, so the rows are rebuilt from the same link. A missing link
        // or null infos shows no rows.
        val infoLink = arguments?.getParcelable<InfoLink>(INFO_LINK)
        infoLink?.infos?.forEach { info ->
            val row = inflater.inflate(R.layout.info_item_layout, rows, false)
            row.findViewById<TextView>(R.id.info_item_title_text_view).text = info.title
            row.findViewById<TextView>(R.id.info_item_body_text_view).text = info.body
            rows.addView(row)
        }
        (activity as? LoggerListener)?.let { listener ->
            rows.addView(Button(inflater.context).apply {
                setText(R.string.evim_show_logger)
                setOnClickListener { listener.showLogger() }
            })
        }
        // A ScrollView takes a single child, so the rows go inside one LinearLayout.
        return ScrollView(inflater.context).apply { addView(rows) }
    }

    companion object {
        private const val INFO_LINK = "info_link"

        fun newInstance(infoLink: InfoLink) = InfoHiddenFragment().apply {
            arguments = Bundle().apply { putParcelable(INFO_LINK, infoLink) }
        }
    }
}
