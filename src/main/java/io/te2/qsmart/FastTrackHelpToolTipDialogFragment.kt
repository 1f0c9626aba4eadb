/*
 * Shows a bottom sheet that explains the fast-track feature. onCreate sets the theme, onCreateView
 * inflates the layout and fills in its title and description, and onViewCreated wires up the
 * dismiss button. The two label strings are passed as format arguments into the tooltip strings,
 * so the wording of both labels comes from resources.
 */
package io.te2.qsmart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.example.qsmart.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FastTrackHelpToolTipDialogFragment : BottomSheetDialogFragment() {

    private lateinit var fastTrackPluginViewModel: FastTrackPluginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogTheme) //Applying the custom theme
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this fragment gets the same view model instance as the
        // activity and any other fragment that uses the activity scope.
        fastTrackPluginViewModel = ViewModelProviders.of(requireActivity()).get(FastTrackPluginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val fastTrackText: String = getString(R.string.fast_track_label)
        val virtualQueueText: String = getString(R.string.virtual_queue_label)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_fast_track_tool_tip_help, container, false)

        view.findViewById<TextView>(R.id.tool_tip_title).text = getString(R.string.fast_track_tooltip_title_help, fastTrackText)
        view.findViewById<TextView>(R.id.for_use_today_description_tv).text = getString(R.string.fast_track_tooltip_description_help, fastTrackText, virtualQueueText)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dismissButton: TextView = this.view?.findViewById<TextView>(R.id.fast_track_tooltip_dismiss) as TextView

        dismissButton.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * Tag string used with the fragment manager when this sheet is shown.
         */
        const val TAG = "FastTrackHelpToolTipDialogFragment"

        @JvmStatic
        fun newInstance() = FastTrackHelpToolTipDialogFragment()
    }
}
