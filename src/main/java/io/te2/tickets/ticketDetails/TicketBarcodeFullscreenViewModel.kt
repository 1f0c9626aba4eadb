/*
 * Each back press posts a new Event. Only the read-only LiveData is exposed, so observers cannot
 * post one themselves.
 */
package io.te2.tickets.ticketDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.livedata.Event

/** The full-screen barcode's close request, shared by its activity and fragment. */
class TicketBarcodeFullscreenViewModel : ViewModel() {
    private val backPressedMutableLiveData = MutableLiveData<Event<Unit>>()
    val backPressedLiveData: LiveData<Event<Unit>>
        get() = backPressedMutableLiveData

    fun backPressed() {
        // Assigning value must happen on the main thread.
        backPressedMutableLiveData.value = Event(Unit)
    }
}
