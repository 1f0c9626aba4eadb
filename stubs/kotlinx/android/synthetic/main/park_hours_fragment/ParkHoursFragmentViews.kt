// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout park_hours_fragment: each finds its view by id
// in the fragment's view. Its only user reads them as non-null views while the view exists.
package kotlinx.android.synthetic.main.park_hours_fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renvodex.android.te2.infos.R

/**
 * Each read calls findViewById again; the plugin's accessors cached views per fragment by default
 * until onDestroyView.
 */
val Fragment.headline_selected_date: TextView
    get() = requireView().findViewById(R.id.headline_selected_date)

val Fragment.previous_week_selector: ImageView
    get() = requireView().findViewById(R.id.previous_week_selector)

val Fragment.days_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.days_recycler_view)

val Fragment.next_week_selector: ImageView
    get() = requireView().findViewById(R.id.next_week_selector)

val Fragment.hours_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.hours_recycler_view)

val Fragment.address_description: TextView
    get() = requireView().findViewById(R.id.address_description)

val Fragment.get_directions_link: TextView
    get() = requireView().findViewById(R.id.get_directions_link)
