/*
 * Holds the display strings and rules that turn a poi's status into wait-time tag text, plus two
 * device location checks. initializeResources swaps the var strings for localized resources and
 * should run before the tag methods, since they match and write labels with those strings.
 * updateRideWaitTimes either copies status fields from a second list into matching pois or
 * reprocesses each poi, mutating tags in place and returning the same list. A negative waitTime
 * counts as no wait data throughout.
 */
package com.renvodex.android.te2.maps.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.operationalStatusEnum

object WaitTimeUtils {

    /**
     * initializeResources overwrites these vars; until then the English defaults are used for both
     * matching and output.
     */
    internal var waitTimeString = "Wait time"
    internal var waitString = "wait"
    internal var closedString = "closed"
    internal var downString = " down "
    internal var openString = "open"

    /**
     * These never change with locale, so tags relabelled Sorry! or Let's go keep this text.
     */
    internal val sorryString = "Sorry!"
    internal val letsGoString = "Let's go"
    internal val minLabelString = " min"
    internal val shortHourString = "h "
    internal val shortMinuteString = "m"
    internal val noLineString = "No line!"
    internal val virtualQueueWaitTimeString = "VirtualQueueWaitTime"

    fun initializeResources(context: Context) {
        waitTimeString = context.getString(R.string.wait_time)
        waitString = context.getString(R.string.wait)
        downString = context.getString(R.string.down)
        closedString = context.getString(R.string.closed)
        openString = context.getString(R.string.open)
    }

    /**
     * If LOCATION_MODE is missing, locationMode stays 0, which equals LOCATION_MODE_OFF, so the
     * result is false; a NullPointerException also gives false.
     */
    fun isLocationServicesOn(context: Context): Boolean {
        try {
            var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (npe: NullPointerException) {
            return false
        }
    }

    /**
     * Same mode check as isLocationServicesOn, but it also needs coarse or fine permission; mode
     * on with only coarse granted returns true.
     */
    fun isLocationTurnedOn(context: Context): Boolean {
        try {
            var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            val locationServicesOn = locationMode != Settings.Secure.LOCATION_MODE_OFF
            val coarseLocationPermissionGranted = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            val fineLocationPermissionGranted = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)

            return locationServicesOn && (coarseLocationPermissionGranted || fineLocationPermissionGranted)
        } catch (npe: NullPointerException) {
            return false
        }
    }

    /**
     * Appends the wait word to a wait-time tag's value, e.g. "15 min" becomes "15 min wait". It is
     * skipped when the value is null, equals open, already ends with wait, or waitTime is
     * negative. status is read only after the earlier checks pass, so it must be non-null by then.
     */
    fun fixValueLabelForPoiWithWaitTime(poi: Poi, tag: Tag) {
        if (!tag.label.equals(waitTimeString, true)) {
            return
        }

        val valueLabel = tag.valueLabel
        if (valueLabel != null &&
            !valueLabel.equals(openString, true) &&
            !valueLabel.endsWith(waitString, true) &&
            poi.status!!.waitTime >= 0) {
            tag.valueLabel = tag.valueLabel + " " + waitString
        }
    }

    /**
     * Takes the first entry in poiStatusData with the same id, a linear search per poi. It copies
     * status and operationalStatus, then calls the io.te2.poi.util helper, not this object's
     * updateWaitTimeInformation. Pois without a match are left unchanged.
     */
    fun updateRideWaitTimes(poiList: List<Poi>, poiStatusData: List<Poi>, shouldShowWaitTimes: Boolean): List<Poi> {
        for (poi in poiList) {
            poiStatusData.find { it.id == poi.id }?.let {
                poi.status = it.status
                poi.operationalStatus = it.operationalStatus
                io.te2.poi.util.WaitTimeUtils.updateWaitTimeInformation(poi, shouldShowWaitTimes)
            }
        }
        return poiList
    }

    fun updateRideWaitTimes(poiList: List<Poi>, shouldShowWaitTimes: Boolean): List<Poi> {
        for (poi in poiList) {
            updateWaitTimeInformation(poi, shouldShowWaitTimes)
        }
        return poiList
    }

    /**
     * Tags change only when waitTime is 0 or more. Sorry! and Let's go are matched too, so a tag
     * relabelled on an earlier pass is rewritten on the next refresh.
     */
    fun updateWaitTimeInformation(poi: Poi, shouldShowWaitTimes: Boolean): Poi {
        if (poi.status != null && poi.status!!.waitTime > -1) {
            for (tag in poi.tags.orEmpty()) {
                if (tag.label == null) {
                    continue
                }
                if (tag.label.equals(waitTimeString, true) ||
                    tag.label.equals(sorryString, true) ||
                    tag.label.equals(letsGoString, true)) {
                    if (shouldShowWaitTimes) {
                        // OPEN with waitTime 25 gives "25 min wait", and 0 gives "0 min wait".
                        // Statuses other than OPEN, CLOSED and DOWN keep the label and value as
                        // they were.
                        if (poi.operationalStatusEnum() == Poi.OperationalStatus.OPEN) {
                            tag.label = waitTimeString
                            val waitTime = poi.status!!.waitTime
                            tag.valueLabel = when {
                                waitTime > 0 -> poi.status!!.waitTime.toString() + minLabelString + " " + waitString
                                waitTime == 0 -> "0 min ${waitString}"
                                else -> {
                                    tag.label = letsGoString
                                    noLineString
                                }
                            }
                        } else if (poi.operationalStatusEnum() == Poi.OperationalStatus.CLOSED) {
                            tag.label = sorryString
                            tag.valueLabel = closedString
                        } else if (poi.operationalStatusEnum() == Poi.OperationalStatus.DOWN) {
                            tag.label = sorryString
                            tag.valueLabel = downString
                        }
                        val waitTime = poi.status!!.waitTime
                        if (waitTime < 0) {
                            tag.uiVisible = false
                        } else {
                            tag.uiVisible = true
                        }
                        if (tag.label.equals(virtualQueueWaitTimeString, true)) {
                            tag.uiVisible = true
                        }
                    } else {
                        // With wait times off, the tag is hidden but keeps its text.
                        tag.uiVisible = false
                    }
                }
            }
        }
        return poi
    }

    fun poiHasWaitTimes(poi: Poi?): Boolean {
        return poi != null && poi.status != null && poi.status!!.waitTime >= 0
    }
}
