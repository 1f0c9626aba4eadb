/*
 * Holds which toolbar variant the app bar shows, starting as HOME; setupMapsToolbar switches it to
 * MAP.
 */
package io.te2.refapp.appbar

import androidx.lifecycle.ViewModel

class AppBarViewModel : ViewModel() {

    var toolbarState : ToolbarState = ToolbarState.HOME

    fun setupMapsToolbar() {
        toolbarState = ToolbarState.MAP
    }

    enum class ToolbarState {
        HOME, MAP, STORE
    }
}
