/*
 * Holds the state of a ticket validation screen as pairs of private mutable LiveData and public
 * read-only views of them. On creation, scanning is enabled from the tickets config.
 * validateTicket runs the repository call on the IO dispatcher, brackets it with isLoading, and
 * routes the status code either to a one-shot success event or to receivedErrorCode.
 * setErrorWithMessage sets error text and flag on its own, outside the validation path.
 */
package io.te2.tickets.validation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renvodex.te2.core.livedata.Event

import io.te2.tickets.TicketsModule

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ValidateTicketViewModel(application: Application) : AndroidViewModel(application) {
    private val _isScanningEnabled = MutableLiveData<Boolean>().apply {
        value = false
    }
    val isScanningEnabled: LiveData<Boolean> = _isScanningEnabled

    private val _errorText = MutableLiveData<String>().apply {
        value = ""
    }
    val errorText: LiveData<String> = _errorText

    private val _hasError = MutableLiveData<Boolean>().apply {
        value = false
    }
    val hasError: LiveData<Boolean> = _hasError

    private val _receivedErrorCode = MutableLiveData<Int>()
    val receivedErrorCode: LiveData<Int> = _receivedErrorCode

    private val _isLoading = MutableLiveData<Boolean>().apply {
        value = false
    }
    val isLoading: LiveData<Boolean> = _isLoading

    private val _onValidationSuccess = MutableLiveData<Event<Unit>>()
    val onValidationSuccess: LiveData<Event<Unit>> = _onValidationSuccess

    init {
        // postValue delivers on the main thread later, so observers can first see false and then
        // the configured value.
        _isScanningEnabled.postValue(TicketsModule.getInstance().ticketsConfig.isFastTrackTicketBarcodeScanner)
    }

    fun setErrorWithMessage(message: String) {
        _errorText.postValue(message)
        _hasError.postValue(true)
    }

    /**
     * A null or empty barcode returns at once, so isLoading is never set and nothing is posted.
     */
    suspend fun validateTicket(barcode: String?) {
        withContext(Dispatchers.IO) {
            if (barcode.isNullOrEmpty()) return@withContext

            _isLoading.postValue(true)
            try {
                val responseCode = TicketsModule.getInstance().ticketsRepository.addTicketThenGetResponseCodeOrThrow(
                    ValidateTicketModel(
                        barcode
                    )
                )
                // Only 2xx codes other than 204 count as success: 200 or 201 fire the event, while
                // 204 or 404 are posted as the error code.
                when {
                    (responseCode in 200..299) && responseCode != 204 -> {
                        _onValidationSuccess.postValue(Event(Unit))
                    }
                    else -> {
                        _receivedErrorCode.postValue(responseCode)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception is printed and turned into the fixed code 666, and because it is
                // not rethrown, isLoading still goes back to false below.
                _receivedErrorCode.postValue(666)
            }
            _isLoading.postValue(false)
        }
    }
}
