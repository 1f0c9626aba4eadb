/*
 * Shows one page of lifts or trails, chosen by the position argument, from the conditions that a
 * LiftsTrailsViewModel publishes. newInstance passes the view model in directly and stores the
 * position in the arguments. onViewCreated falls back to the parent fragment's view model when
 * that direct reference is gone. It then builds a new adapter on every conditions update and shows
 * the empty text when the chosen list has no items.
 */
package te2.io.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import te2.io.home.R
import te2.io.home.model.MountainConditions
import te2.io.home.viewmodel.LiftsTrailsViewModel

/**
 * One page of LiftsTrailsMainFragment: the resort's lifts (position 0) or trails (position 1), each
 * with its open or closed state.
 */
class LiftsTrailsFragment : Fragment() {

    /**
     * Set only by newInstance; after the system recreates the fragment it is null, and
     * onViewCreated fills it from the parent.
     */
    private var viewModel: LiftsTrailsViewModel? = null
    /**
     * Read from the arguments on every use, so the value survives recreation; requireArguments
     * throws if there are no arguments.
     */
    private val position: Int get() = requireArguments().getInt(ARG_POSITION)

    companion object {
        private const val ARG_POSITION = "position"

        @JvmStatic
        fun newInstance(viewModel: LiftsTrailsViewModel, position: Int) = LiftsTrailsFragment().apply {
            this.viewModel = viewModel
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.lifts_trails_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These views are found again for each new view, so the observer below always writes into
        // the current layout.
        val list = view.findViewById<RecyclerView>(R.id.lifts_trails_list)
        val empty = view.findViewById<TextView>(R.id.lifts_trails_empty)
        list.layoutManager = LinearLayoutManager(view.context)
        // A page the system recreates keeps only its arguments; the view model is its parent's.
        if (viewModel == null) viewModel = ViewModelProvider(requireParentFragment()).get(LiftsTrailsViewModel::class.java)
        viewModel?.conditionsLiveData?.observe(viewLifecycleOwner) { conditions ->
            val items = if (position == 0) conditions?.lifts.orEmpty() else conditions?.trails.orEmpty()
            // Each update replaces the adapter, so the whole list is redrawn instead of being
            // diffed.
            list.adapter = LiftsTrailsAdapter(items)
            // The empty text and the list are decided from the same items, so exactly one state is
            // visible after each update.
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private class LiftsTrailsAdapter(private val items: List<MountainConditions.LiftTrail>) :
        RecyclerView.Adapter<LiftsTrailsAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.lift_trail_name)
            val status: TextView = itemView.findViewById(R.id.lift_trail_status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lifts_trails_list_item, parent, false)
        )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            // Only two states are shown: open when isOpen is true, closed in every other case.
            holder.status.setText(if (item.isOpen) R.string.open else R.string.closed)
        }

        override fun getItemCount() = items.size
    }
}
