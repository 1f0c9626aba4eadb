package io.te2.defaults.plugin

import android.graphics.drawable.Drawable
import io.te2.usercore.PluginListener

/**
 * A My Tools entry shown with an icon, a title and a line of description
 * (descriptive_plugin_view). Selecting it goes to pluginListener.
 */
data class DescriptivePluginItem(
    val title: String,
    val description: String,
    val icon: Drawable?,
    val pluginListener: PluginListener
)
