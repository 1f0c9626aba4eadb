/*
 * Returns the activity's ViewModelStore when invoked, so the store is looked up at call time, not
 * at construction.
 */
package te2.io.commerce.foodandbeverage.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class FoodAndBevActivityStoreProvider6(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
