/*
 * Holds a parked position and its save time in epoch milliseconds, and formats that time for
 * display.
 */
package biz.te2.carfinder.models

import android.content.res.Resources
import biz.te2.carfinder.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Where and when the car was parked.
 */
data class ParkingLocation(val latitude: Double, val longitude: Double, val creationTime: Long) {

    /** "Saved at <time>" for today, else with the date. */
    fun getPrettyCreationTime(resources: Resources): String {
        val created = DateTime(creationTime)
        // Compares calendar days in the default time zone. A save made today at 14:05 prints "2:05
        // PM"; a save from any earlier day, including the same day in another year, also gets the
        // month abbreviation and day.
        val pattern = if (created.toLocalDate() == DateTime.now().toLocalDate()) "h:mm a" else "MMM d, h:mm a"
        return resources.getString(R.string.car_finder_saved_at, DateTimeFormat.forPattern(pattern).print(created))
    }
}
