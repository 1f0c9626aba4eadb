/*
 * Supplies the activity's default ViewModelProvider.Factory as a no-argument function, reading it
 * from the activity on each call.
 */
package te2.io.commerce.foodandbeverage.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FoodAndBevActivityFactoryProvider1(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
