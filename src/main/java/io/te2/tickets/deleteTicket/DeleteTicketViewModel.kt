/*
 * Each call starts its own coroutine in viewModelScope and returns a new LiveData that gets at
 * most one value. The ticket leaves the repository cache only after the server confirms the
 * delete.
 */
package io.te2.tickets.deleteTicket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.te2.tickets.TicketsModule
import kotlinx.coroutines.launch

/** Deletes a ticket on the server; a deleted ticket also leaves the tickets cache. */
class DeleteTicketViewModel : ViewModel() {

    /** Gives true once the server deleted the ticket, false when it refused or failed. */
    fun deleteTicket(ticketId: String): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        viewModelScope.launch {
            val module = TicketsModule.getInstance()
            // Any exception from the repository counts as not deleted, so the caller gets false
            // instead of a crash. The customer id comes from the shared tickets config.
            val isDeleted = try {
                module.ticketsRepository.deleteTicket(ticketId, DeleteTicketModel(module.ticketsConfig.customerUuId))
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (isDeleted) module.ticketsRepository.removeTicketFromCache(ticketId)
            result.value = isDeleted
        }
        return result
    }
}
