/*
 * A Glide target that sets a menu item's icon to a state list: the loaded drawable at full opacity
 * when the item is checked, and a half-transparent drawable otherwise.
 */
package io.te2.defaults

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.MenuItem
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class NavigationIconTarget(private val item: MenuItem) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Builds a separate instance so the alpha change below does not also fade the checked
        // icon; it is null if the drawable has no constant state.
        val selectedDrawable = resource.constantState?.newDrawable()?.mutate()
        val unselectedDrawable = resource.mutate()
        unselectedDrawable.alpha = 128

        item.icon = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), selectedDrawable)
            // The empty state set matches any state, so it must be added after the checked entry.
            addState(intArrayOf(), unselectedDrawable)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
