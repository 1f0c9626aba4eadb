/*
 * Writes a geofence entry through GeofenceEnterLogTask into the singleton AppDatabase and reads it
 * back two ways: through LoggerEventsViewModel with a type filter, and by SQL on geofence_logs
 * keyed by the event's id. setUp takes the instance from getAppDatabase and tearDown destroys it,
 * so each test asks for the database afresh. firstValue turns the view model's LiveData into a
 * plain list by observing it while running the main looper.
 */
package com.renvodex.android.te2.tracker.logger

import android.os.Looper
import androidx.lifecycle.Observer
import com.renvodex.android.te2.infos.logger.loggerevents.LoggerEventsViewModel
import com.renvodex.android.te2.tracker.logger.geofence.GeofenceEnterLogTask
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.entity.GeofenceEntity
import com.renvodex.te2.core.entity.LoggerEventsEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A geofence entry written by the tracker's log task into the app database, read back the way the
 * logger screen reads it (LoggerEventsViewModel), with the geofence row linked by the event's id.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceLogTest {
    private lateinit var appDatabase: AppDatabase

    @Before
    fun setUp() {
        appDatabase = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // This pairs with getAppDatabase in setUp. The next test's setUp does not reuse an
        // instance from this one.
        AppDatabase.destroyInstance()
    }

    @Test
    fun geofenceEnterIsLoggedWithItsLinkedGeofenceRow() {
        val geofence = GeofenceEntity().apply {
            id = "gate-north"
            latitude = 28.4177
            longitude = -81.5812
        }
        // As the tracker runs it: on AsyncTask's background thread; get() waits for it.
        GeofenceEnterLogTask(true, appDatabase).execute(geofence).get()

        val viewModel = LoggerEventsViewModel()
        viewModel.setAppDatabase(appDatabase)
        // With the geofence filter, exactly one row is expected. Its type text carries the
        // geofence id and its filter label is "Geofence events".
        viewModel.filterExportLoggerEvents(arrayOf("GEOFENCE_EVENT"))
        val events = firstValue(viewModel)
        assertEquals(1, events.size)
        val event = events[0]
        assertEquals("Geofence Enter from single venue gate-north", event.type)
        assertEquals("Geofence events", event.filter)

        // A different filter must return nothing, which shows that the filter narrows the rows
        // rather than returning all of them.
        viewModel.filterExportLoggerEvents(arrayOf("BEACON_EVENT"))
        assertEquals(0, firstValue(viewModel).size)

        // The event's id links the logger row to its geofence_logs row. Exactly one row must
        // match, holding the id, the coordinates, the transition text and the same timestamp.
        appDatabase.openHelper.readableDatabase.query(
            "SELECT id, latitude, longitude, boundaryTransition, dateOfLog FROM geofence_logs WHERE eventId = ?",
            arrayOf<Any>(event.id)
        ).use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals("gate-north", cursor.getString(0))
            assertEquals(28.4177, cursor.getDouble(1), 0.0)
            assertEquals(-81.5812, cursor.getDouble(2), 0.0)
            assertEquals("Entering geofence", cursor.getString(3))
            // dateOfLog is stored as epoch milliseconds and must equal the logger event's Date in
            // milliseconds.
            assertEquals(event.dateOfLog.time, cursor.getLong(4))
        }
    }

    /** Room runs the query on its IO thread and posts the rows to the main looper. */
    private fun firstValue(viewModel: LoggerEventsViewModel): List<LoggerEventsEntity> {
        // This stays null until the observer fires, so null means no value has come yet.
        var rows: List<LoggerEventsEntity>? = null
        val liveData = viewModel.getFilteredLoggerEventsLiveData()!!
        val observer = Observer<List<LoggerEventsEntity>> { rows = it }
        liveData.observeForever(observer)
        // Up to 500 rounds with a 10 ms sleep each, about five seconds plus idle time. The loop
        // breaks on the first value.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (rows != null) break
            Thread.sleep(10)
        }
        // The observer is removed so that it stops writing into this call's local once the
        // function has returned.
        liveData.removeObserver(observer)
        // This fails the test if the query produced no value within the wait.
        assertNotNull(rows)
        return rows!!
    }
}
