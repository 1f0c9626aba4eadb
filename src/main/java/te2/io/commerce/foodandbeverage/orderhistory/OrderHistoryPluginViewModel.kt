/*
 * Exposes the repository's order history cut to its first three entries, plus click events for the
 * screen to observe. A completed order click posts the order id, any other order click posts the
 * whole order, and the see-all click posts Unit. Each event is wrapped in Event, and postValue
 * lets the click methods be called from any thread.
 */
package te2.io.commerce.foodandbeverage.orderhistory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.renvodex.te2.core.livedata.Event
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository

class OrderHistoryPluginViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Coroutines launched in this scope run on the main dispatcher under this job.
     */
    val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Takes three entries, not two, so the adapter can tell that more than two exist and add the
     * see-all row. Five orders become three, shown as two order rows plus see all. A null list
     * stays null.
     */
    val topTwoOrderHistoryLiveData: LiveData<List<OrderHistory>?> =
        Transformations.map(CommerceRepository.orderHistoryListLiveData) { orderHistoryList ->
            orderHistoryList?.take(3)
        }
    /**
     * Read once, when the ViewModel is constructed.
     */
    val isThemePark = CommerceModule.isThemePark

    private val seeAllOrdersHistoryMutableLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Read-only view of the mutable source; only this class posts to it.
     */
    val seeAllOrdersHistoryLiveData: LiveData<Event<Unit>> = seeAllOrdersHistoryMutableLiveData
    private val orderHistoryCompletedClickedMutableLiveData = MutableLiveData<Event<String>>()
    val orderHistoryCompletedClickedLiveData: LiveData<Event<String>> = orderHistoryCompletedClickedMutableLiveData
    private val orderHistoryPendingClickedMutableLiveData = MutableLiveData<Event<OrderHistory>>()
    val orderHistoryPendingClickedLiveData: LiveData<Event<OrderHistory>> = orderHistoryPendingClickedMutableLiveData

    /**
     * Completed orders post just their id, while pending and checked-in orders post the whole
     * object.
     */
    fun orderHistoryClicked(orderHistory: OrderHistory) {
        if (orderHistory.status == OrderHistory.OrderStatus.COMPLETED) {
            orderHistoryCompletedClickedMutableLiveData.postValue(Event(orderHistory.orderId))
        } else {
            orderHistoryPendingClickedMutableLiveData.postValue(Event(orderHistory))
        }
    }

    fun seeAllOrderHistoryClicked() {
        seeAllOrdersHistoryMutableLiveData.postValue(Event(Unit))
    }
}
