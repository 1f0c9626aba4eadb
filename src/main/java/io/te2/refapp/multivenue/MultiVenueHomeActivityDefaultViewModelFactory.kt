/*
 * Wraps a component activity so that calling the instance returns the activity's default view
 * model factory, read again on each call.
 */
package io.te2.refapp.multivenue

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Supplies the activity's default view model factory.
internal class MultiVenueHomeActivityDefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
