// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout fragment_map_x: each finds its view by id in the
// fragment's view. Its only user reads them as non-null views while the view exists.
package kotlinx.android.synthetic.main.fragment_map_x

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvodex.android.te2.maps.R
import io.te2.poi.view.CustomTagView

/**
 * Found anew on each read; by default the plugin's accessors cached each view in the fragment
 * until onDestroyView.
 */
val Fragment.search_field_icon: ImageView
    get() = requireView().findViewById(R.id.search_field_icon)

val Fragment.search_field_back: ImageView
    get() = requireView().findViewById(R.id.search_field_back)

val Fragment.search_field_text_view: TextView
    get() = requireView().findViewById(R.id.search_field_text_view)

val Fragment.search_field_clear: ImageView
    get() = requireView().findViewById(R.id.search_field_clear)

val Fragment.poi_search_back: ImageView
    get() = requireView().findViewById(R.id.poi_search_back)

val Fragment.poi_search_edit_text: EditText
    get() = requireView().findViewById(R.id.poi_search_edit_text)

val Fragment.poi_voice_search: ImageView
    get() = requireView().findViewById(R.id.poi_voice_search)

val Fragment.poi_search_clear: ImageView
    get() = requireView().findViewById(R.id.poi_search_clear)

val Fragment.poiPeek_wait_time_tv: TextView
    get() = requireView().findViewById(R.id.poiPeek_wait_time_tv)

val Fragment.poi_second_custom_tag_view: CustomTagView
    get() = requireView().findViewById(R.id.poi_second_custom_tag_view)

val Fragment.bottomSheetHiddenHeader: TextView
    get() = requireView().findViewById(R.id.bottomSheetHiddenHeader)

val Fragment.wait_time_tv: TextView
    get() = requireView().findViewById(R.id.wait_time_tv)

val Fragment.see_on_map_tv: TextView
    get() = requireView().findViewById(R.id.see_on_map_tv)
