// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout customize_item_fragment: each finds its view by id
// in the fragment's view, which must exist (as the generated accessors failed without it).
package kotlinx.android.synthetic.main.customize_item_fragment

import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import te2.io.commerce.R

/**
 * Found anew on each read; the plugin's accessors cached each view in the fragment by default
 * until onDestroyView.
 */
val Fragment.app_bar_layout: AppBarLayout
    get() = requireView().findViewById(R.id.app_bar_layout)

val Fragment.collapsing_toolbar: CollapsingToolbarLayout
    get() = requireView().findViewById(R.id.collapsing_toolbar)

val Fragment.menuItemImage: ImageView
    get() = requireView().findViewById(R.id.menuItemImage)

val Fragment.customize_toolbar: Toolbar
    get() = requireView().findViewById(R.id.customize_toolbar)

val Fragment.customize_order_rv: RecyclerView
    get() = requireView().findViewById(R.id.customize_order_rv)

val Fragment.apply_to_order_button: Button
    get() = requireView().findViewById(R.id.apply_to_order_button)
