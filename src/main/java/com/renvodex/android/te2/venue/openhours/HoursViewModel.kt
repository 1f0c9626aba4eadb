/*
 * Fetches a venue's hours through a new HoursRepository per request and publishes a single day,
 * wrapped as Success or Error, to parkHoursDataLiveData. Each fetchParkHours call starts its own
 * coroutine, so overlapping calls each publish and the last to finish wins.
 */
package com.renvodex.android.te2.venue.openhours

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.model.Response
import com.renvodex.te2.core.model.openinghours.DayHours
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

/**
 * Today's opening hours of a venue, for the venue home.
 */
class HoursViewModel(application: Application) : AndroidViewModel(application) {

    private val parkHoursMutableLiveData = MutableLiveData<Response<DayHours>>()
    val parkHoursDataLiveData: LiveData<Response<DayHours>> = parkHoursMutableLiveData

    /**
     * Posts today's hours (none when the data does not cover today), or the failure.
     */
    fun fetchParkHours(venueId: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value is set directly, and the coroutine
            // is cancelled when the ViewModel is cleared.
            parkHoursMutableLiveData.value = try {
                val today = LocalDate.now()
                val data = HoursRepository(getApplication()).getParkHoursData(venueId)
                // today is fixed before the request; data without that date gives DayHours(today,
                // emptyList()), a success rather than an error.
                Response.Success(data.days.firstOrNull { it.date == today } ?: DayHours(today, emptyList()))
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }
}
