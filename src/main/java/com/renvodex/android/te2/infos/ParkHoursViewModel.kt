/*
 * Keeps the picked date, which starts at today. On request it looks up that date's opening hours
 * and the venue address from InfoModule's data bridge on viewModelScope.
 */
package com.renvodex.android.te2.infos

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.model.openinghours.DayHours
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

/**
 * The park hours screen's state: the picked date, that day's hours and the venue's address, read
 * from the host through InfoModule's data bridge.
 */
class ParkHoursViewModel : ViewModel() {

    val selectedDateLiveData: LiveData<LocalDate> = MutableLiveData(LocalDate.now())
    val daysHoursSelectedLiveData: LiveData<DayHours> = MutableLiveData()
    val addressLiveData: LiveData<String?> = MutableLiveData()

    fun dateChange(date: LocalDate) {
        // Writing only on a real change keeps date observers from being notified again when the
        // same day is picked.
        if (selectedDateLiveData.value != date) (selectedDateLiveData as MutableLiveData).value = date
    }

    /**
     * Looks up the picked date's hours; a date the data does not cover has no hours.
     */
    fun fetchHoursData() {
        // The date is read before launching, so the lookup uses the day that was picked when the
        // fetch was asked for.
        val date = selectedDateLiveData.value ?: return
        viewModelScope.launch {
            // With no bridge or no data, the address becomes null and the day gets an empty hours
            // list.
            val data = InfoModule.instance.getDataBridge()?.getParkHours()
            (addressLiveData as MutableLiveData).value = data?.address
            (daysHoursSelectedLiveData as MutableLiveData).value =
                    data?.days?.firstOrNull { it.date == date } ?: DayHours(date, emptyList())
        }
    }
}
