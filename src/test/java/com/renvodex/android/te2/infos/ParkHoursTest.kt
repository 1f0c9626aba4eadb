/*
 * Tests ParkHoursViewModel the way ParkHoursFragment drives it. A data bridge is installed on the
 * InfoModule singleton that returns hours for today and tomorrow only. Each step calls dateChange,
 * then fetchHoursData, then drains the main looper so the LiveData values are delivered. A date
 * with no DayHours entry yields an empty hours list, not a null value.
 */
package com.renvodex.android.te2.infos

import com.renvodex.te2.core.model.Venue
import com.renvodex.te2.core.model.openinghours.DayHours
import com.renvodex.te2.core.model.openinghours.OpeningHours
import com.renvodex.te2.core.model.openinghours.ParkHoursData
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Park hours as ParkHoursFragment drives its view model: a picked day shows that day's
 * hours from the host's data bridge, and a day the data does not cover shows none.
 */
@RunWith(RobolectricTestRunner::class)
class ParkHoursTest {
    /**
     * This is taken once when the test object is built, in the default zone, and every date the
     * test uses is offset from it.
     */
    private val today = LocalDate.now()

    /**
     * Every entry is open 9:00 to 21:00 and differs only by label, so the assertions compare
     * labels.
     */
    private fun hours(label: String) = OpeningHours(label, "Closed", true, true,
            OpeningHours.Schedule(LocalTime(9, 0), LocalTime(21, 0)))

    @Test
    fun pickedDayShowsItsOwnHours() {
        InfoModule.getInstance(RuntimeEnvironment.getApplication()).setDataBridge(object : InfoModule.InfoModuleAppRepositoryBridge {
            override suspend fun getParkHours() = ParkHoursData("1 Park Way, Springfield, 12345", listOf(
                    DayHours(today, listOf(hours("Park"))),
                    DayHours(today.plusDays(1), listOf(hours("Park"), hours("Water park")))))
            override suspend fun getCurrentVenue(): Venue? = null
        })
        val viewModel = ParkHoursViewModel()

        // The date must be set before the fetch, because the fetch selects the hours for the date
        // already chosen.
        viewModel.dateChange(today.plusDays(1))
        viewModel.fetchHoursData()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Park", "Water park"), viewModel.daysHoursSelectedLiveData.value!!.hours.map { it.label })
        assertEquals("1 Park Way, Springfield, 12345", viewModel.addressLiveData.value)

        viewModel.dateChange(today.plusDays(2))
        viewModel.fetchHoursData()
        ShadowLooper.idleMainLooper()
        // Two days out has no entry, so the selected value is still present but holds an empty
        // list.
        assertEquals(emptyList<OpeningHours>(), viewModel.daysHoursSelectedLiveData.value!!.hours)
    }
}
