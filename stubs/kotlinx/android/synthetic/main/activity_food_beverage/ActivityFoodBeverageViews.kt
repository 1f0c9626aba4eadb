// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout activity_food_beverage: each finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_food_beverage

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import te2.io.commerce.R

/**
 * Looked up on each read; the plugin's accessors cached each found view in the activity by
 * default.
 */
val Activity.food_bev_toolbar: Toolbar
    get() = findViewById(R.id.food_bev_toolbar)
