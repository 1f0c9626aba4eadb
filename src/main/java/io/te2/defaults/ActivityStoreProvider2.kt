/*
 * An expression-bodied function object that returns the wrapped activity's ViewModelStore on every
 * invocation.
 */
package io.te2.defaults

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider2(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
