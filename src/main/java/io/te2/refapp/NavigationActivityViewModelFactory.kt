/*
 * Builds NavigationActivityViewModel instances bound to one venue id for ViewModelProvider;
 * requesting any unrelated class throws.
 */
package io.te2.refapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class NavigationActivityViewModelFactory(val venueId: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(NavigationActivityViewModel::class.java)) {
            // The unchecked cast holds because the class check passed.
            return NavigationActivityViewModel(venueId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
