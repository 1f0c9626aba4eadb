package io.te2.tickets

import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvodex.te2.core.entity.LoggerEventsEntity
import com.renvodex.te2.core.livedata.AwaitLiveData
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.tickets.entity.PhotoRef
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import com.renvodex.te2.core.util.DateUtil
import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.addTickets.RegisterTicketResponse
import io.te2.tickets.addTickets.TicketRegistrationsBodyModel
import io.te2.tickets.config.TicketServerConfig
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.remote.PhotoPassResponse
import io.te2.tickets.remote.PhotoPassRetrofitClient
import io.te2.tickets.remote.TicketsRetrofitClient
import io.te2.tickets.validation.ValidateTicketModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class TicketsRepository(
    private var ticketServerConfig: TicketServerConfig
) {

    /**
     * Built on each access, so every call uses the config's current ticketsService.
     */
    private val client: TicketsRetrofitClient
        get() = TicketsRetrofitClient(ticketServerConfig.ticketsService)

    private val photoPassClient: PhotoPassRetrofitClient
        get() = PhotoPassRetrofitClient(
            TicketsModule.getInstance().ticketsConfig
        )

    internal var isBrandLevelTicketsNeeded: Boolean = false

    private val refreshTicketsMutableLiveData = MutableLiveData<Event<Unit>>()
    val refreshTicketLiveData: LiveData<Event<Unit>>
        get() = refreshTicketsMutableLiveData

    suspend fun addTicket(addTicketModel: AddTicketModel): Boolean {
        return try {
            val response = client.addTickets(addTicketModel)
            response.isSuccessful
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns the body and code on success; any other response throws a RuntimeException carrying
     * the code.
     */
    suspend fun registerTicket(ticketRegistrationsBodyModel: TicketRegistrationsBodyModel): Pair<RegisterTicketResponse?, Int> {
        val client = ticketServerConfig.ticketsService
        val response = client.registerTicket(ticketRegistrationsBodyModel)
        if (response.isSuccessful) {
            return Pair(response.body(), response.code())
        } else if (!response.isSuccessful) {
            throw RuntimeException("ticket registration got back error code: ${response.code()}")
        } else {
            throw RuntimeException("ticket registration got back error code: ${response.code()}")
        }
    }

    /**
     * Returns the HTTP code whether or not it signals success; exceptions from the call propagate.
     */
    suspend fun addTicketThenGetResponseCodeOrThrow(validateTicketModel: ValidateTicketModel): Int {
        val response = client.validateTickets(validateTicketModel)
        return response.code()
    }

    suspend fun deleteTicket(ticketId: String, deleteTicketModel: DeleteTicketModel): Boolean {
        val response = client.deleteTicket(ticketId, deleteTicketModel)
        return response.isSuccessful
    }

    suspend fun getTickets(customerUuId: String = "", isComingFromMessages: Boolean = false): List<Te2Ticket>? {
        // Excluded states are joined with commas, e.g. [A, B] gives "A,B"; an empty list sends "".
        val ticketsStates = StringBuilder("")
        ticketServerConfig.ticketsStatesToExclude.forEachIndexed { index, value ->
            if (index == 0) {
                ticketsStates.append(value)
            } else {
                ticketsStates.append(",$value")
            }
        }

        // Brand-level or message requests query every configured venue, e.g. ids [1, 2] give
        // "venue:1,venue:2"; dropLast removes the trailing comma, and an empty list gives "".
        val venueId =
            if (isBrandLevelTicketsNeeded || isComingFromMessages) {
                var venueIds = ""
                TicketsModule.getInstance().ticketsConfig.venueIdList.forEach {
                    venueIds += "venue:$it,"
                }
                venueIds.dropLast(1)
            } else {
                "venue:${TicketsModule.getInstance().ticketsConfig.venueId}"
            }

        return try {
            val response = client.getTickets(ticketsStates.toString(), venueId)
            if (response.isSuccessful) {
                val ticketsList = mutableListOf<Te2Ticket>()
                // A missing body returns an empty list without touching the cache.
                val tickets = response.body()?.tickets ?: return ticketsList
                tickets.forEach {
                    // Tickets without productDetails are neither returned nor cached.
                    if (it.productDetails != null) ticketsList.add(it)
                }
                cacheTickets(customerUuId, ticketsList)
                ticketsList
            } else {
                // A non-success response falls back to the cache, where an empty cache becomes
                // null.
                getCachedTickets(customerUuId, true)
            }
        } catch (e: Exception) {
            getCachedTickets(customerUuId, false)
            null
        }
    }

    /**
     * Gives null when the DAO yields null, or when the list is empty and throwErrorOnEmpty is set;
     * nothing is thrown either way.
     */
    private suspend fun getCachedTickets(customerUuId: String, throwErrorOnEmpty: Boolean = false): List<Te2Ticket>? {
        var tickets: List<Te2Ticket>? =
            AwaitLiveData(ticketServerConfig.appDatabase.ticketsDAO().getTicketsByCustomerId(customerUuId)).await()
        if (tickets == null || (tickets.isEmpty() && throwErrorOnEmpty)) {
            Log.d("TicketsRepository", "Tickets list could not be returned.")
            tickets = null
        }
        return tickets
    }

    private suspend fun cacheTickets(customerUuId: String, ticketsList: List<Te2Ticket>) {
        withContext(Dispatchers.IO) {
            // One try covers the log insert, the delete and every ticket write, so an exception
            // partway leaves the remaining tickets unwritten.
            try {
                val loggerEventEntity = LoggerEventsEntity().apply {
                    type = "Ticket Module"
                    data = "Tickets for $customerUuId Refreshed Successfully."
                    dateOfLog = DateUtil.getTodayPlusDays(0)
                    filter = "Venue events"
                }
                ticketServerConfig.appDatabase.loggerEventsDAO().insertLogEvent(loggerEventEntity)

                // Non-active tickets for this customer are removed before the fresh list is
                // written, so the cache ends up holding the server's current set.
                ticketServerConfig.appDatabase.ticketsDAO().deleteNotActiveTicketsByCustomer(customerUuId)
                for (ticket in ticketsList) {
                    ticket.validity?.let {validity ->
                        if (validity.endDate != null) {
                            // A ticket stays valid until the last second of its end date
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            validity.maxDate = format.parse("${validity.endDate} 23:59:59")
                        }
                    }
                    ticketServerConfig.appDatabase.ticketsDAO().logTicket(ticket)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun removeTicketFromCache(ticketId: String) {
        // Runs off the caller's thread and is not awaited; failures are only printed.
        AsyncTask.execute {
            try {
                ticketServerConfig.appDatabase.ticketsDAO().deleteTicketById(ticketId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Goes through getTickets, so it fetches from the server; throws IllegalArgumentException when
     * the id is absent or the fetch gave null.
     */
    suspend fun getTicketById(customerUuId: String, ticketId: String): Te2Ticket {
        val tickets = getTickets(customerUuId = customerUuId)
        val ticket = tickets?.firstOrNull { it.ticketId == ticketId }
        if (ticket == null) {
            Log.d(TAG, "Ticket $ticketId is not in the list")
            throw IllegalArgumentException("Ticket $ticketId is not in the list")
        }
        return ticket
    }

    suspend fun getPhotoPass(photoRef: PhotoRef): PhotoPassResponse? {
        return try {
            val userId = photoRef.filename
            val response = photoPassClient.getPhotoPass(userId)
            if (response.isSuccessful) {
                response.body()
            } else if (response.code() == 404) {
                PhotoPassResponse("")
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns true once the upload call completes without throwing, whatever the response status.
     */
    suspend fun uploadPhotoPass(photoRef: PhotoRef?, uri: Uri?): Boolean {
        return if (photoRef == null || uri == null || uri.path == null) {
            false
        } else try {
            val file = File(uri.path)
            val requestBody = RequestBody.create("image/jpg".toMediaTypeOrNull(), file)
            val multipartBody = MultipartBody.Part.createFormData("image", file.name, requestBody)
            photoPassClient.uploadPhotoPass(userId = photoRef.filename, image = multipartBody)
            true
        } catch (ex: Exception) {
            false
        }
    }

    fun refreshTickets() {
        // postValue lets this be called from any thread.
        refreshTicketsMutableLiveData.postValue(Event(Unit))
    }

    companion object {
        private const val TAG = "TicketsRepository"
        private var ticketsRepository: TicketsRepository? = null

        /**
         * The first config passed wins; later calls return the same instance and ignore their
         * argument.
         */
        fun getInstance(ticketServerConfig: TicketServerConfig): TicketsRepository {
            if (ticketsRepository == null) {
                ticketsRepository = TicketsRepository(ticketServerConfig)
            }
            return ticketsRepository!!
        }
    }
}
