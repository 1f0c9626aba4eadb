// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout food_and_bev_discounts_fragment: each finds its view by id
// in the fragment's view, which must exist (as the generated accessors failed without it).
package kotlinx.android.synthetic.main.food_and_bev_discounts_fragment

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import te2.io.commerce.R

/**
 * Each read calls findViewById again; the plugin's accessors kept a per-fragment view cache by
 * default, cleared in onDestroyView.
 */
val Fragment.your_discount_or_dining_plan_description: TextView
    get() = requireView().findViewById(R.id.your_discount_or_dining_plan_description)

val Fragment.season_pass_layout: LinearLayout
    get() = requireView().findViewById(R.id.season_pass_layout)

val Fragment.discounts_select_a_pass: TextView
    get() = requireView().findViewById(R.id.discounts_select_a_pass)

val Fragment.discounts_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.discounts_recycler_view)

val Fragment.passes_group: LinearLayout
    get() = requireView().findViewById(R.id.passes_group)

val Fragment.passes_add_a_pass_description: TextView
    get() = requireView().findViewById(R.id.passes_add_a_pass_description)

val Fragment.apply_a_pass_layout: LinearLayout
    get() = requireView().findViewById(R.id.apply_a_pass_layout)

val Fragment.quick_code_pass_radio_button: RadioButton
    get() = requireView().findViewById(R.id.quick_code_pass_radio_button)

val Fragment.discounts_season_pass_code_layout: TextInputLayout
    get() = requireView().findViewById(R.id.discounts_season_pass_code_layout)

val Fragment.discounts_season_pass_code_edit_text: TextInputEditText
    get() = requireView().findViewById(R.id.discounts_season_pass_code_edit_text)

val Fragment.discounts_season_pass_code_help: ImageView
    get() = requireView().findViewById(R.id.discounts_season_pass_code_help)

val Fragment.food_and_bev_find_discounts_button: Button
    get() = requireView().findViewById(R.id.food_and_bev_find_discounts_button)

val Fragment.available_discounts_layout: LinearLayout
    get() = requireView().findViewById(R.id.available_discounts_layout)

val Fragment.available_discounts_recycler_view: RecyclerView
    get() = requireView().findViewById(R.id.available_discounts_recycler_view)

val Fragment.food_and_bev_apply_discounts_button: Button
    get() = requireView().findViewById(R.id.food_and_bev_apply_discounts_button)

val Fragment.loading_container: Group
    get() = requireView().findViewById(R.id.loading_container)
