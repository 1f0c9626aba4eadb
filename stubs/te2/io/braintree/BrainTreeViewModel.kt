/*
 * Stand-in for the BrainTree payment module's view model (te2.io.braintree). Payment is not rebuilt:
 * the drop-in UI does not open and no card is ever chosen, so the card text stays empty.
 */
package te2.io.braintree

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BrainTreeViewModel : ViewModel() {
    val cardStringLiveData: LiveData<String>? = MutableLiveData()

    fun showBrainTreeDropInUi(activity: AppCompatActivity, amountInCents: Long) {
        BrainTreeRepository.startBrainTreeForResult(activity, amountInCents)
    }
}
