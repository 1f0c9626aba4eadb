/*
 * Wraps a DescriptivePluginItem's own listener. It fills the title, description and icon before
 * delegating, and forwards selection and both visibility questions unchanged.
 */
package io.te2.defaults

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvodex.te2.core.model.User
import io.te2.defaults.plugin.DescriptivePluginItem
import io.te2.usercore.PluginListener

/**
 * Fills descriptive_plugin_view from the item when it shows, and hands a selection to the
 * item's own listener.
 */
class DescriptivePluginListener(private val item: DescriptivePluginItem) : PluginListener() {

    override fun onVisible(view: View, user: User?) {
        // Each lookup is null-safe, so a layout lacking one of these views simply skips it.
        view.findViewById<TextView>(R.id.descriptive_plugin_title)?.text = item.title
        view.findViewById<TextView>(R.id.descriptive_plugin_description)?.text = item.description
        view.findViewById<ImageView>(R.id.descriptive_plugin_icon)?.setImageDrawable(item.icon)
        // Runs after the views are filled, so the item's listener can overwrite them.
        item.pluginListener.onVisible(view, user)
    }

    override fun onSelection(user: User?) {
        item.pluginListener.onSelection(user)
    }

    override fun shouldShow(): Boolean = item.pluginListener.shouldShow()

    override fun shouldShow(user: User?): Boolean = item.pluginListener.shouldShow(user)
}
