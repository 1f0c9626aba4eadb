/*
 * Holds the label strings used to rewrite wait-time tags on Pois and checks whether device
 * location is available. initializeResources replaces the closed and down texts with localized
 * strings, so it must run before updates for those texts to be localized. The updateRideWaitTimes
 * overloads copy statuses onto Pois and pass each Poi to updateWaitTimeInformation, which edits
 * its tags in place.
 */
package io.te2.poi.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.renvodex.te2.core.model.Poi
import io.te2.poi.R

object WaitTimeUtils {

    /**
     * Tags are matched against these labels case-insensitively in updateWaitTimeInformation and
     * relabelled with them.
     */
    internal val waitTimeString = "Wait time"
    /**
     * Mutable so initializeResources can swap in localized text; until it runs, the English
     * defaults are used.
     */
    private var closedString = "closed"
    private var downString = " down "
    internal val virtualQueueWaitTimeString = "VirtualQueueWaitTime"
    internal val sorryString = "Sorry!"
    internal val letsGoString = "Let's go"
    internal val minLabelString = " min"
    internal val waitString = "wait"
    internal val shortHourString = "h "
    internal val shortMinuteString = "m"
    internal val noLineString = "No line!"

    fun initializeResources(context: Context) {
        downString = context.getString(R.string.down)
        closedString = context.getString(R.string.closed)
    }

    fun isLocationTurnedOn(context: Context): Boolean {
        var locationMode = 0
        var locationProviders = ""
        var isLocationOn: Boolean
        var hasCoarsePermission = false
        var hasFinePermission = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                try {
                    // A missing setting leaves locationMode at 0, which is LOCATION_MODE_OFF, so
                    // it counts as off.
                    locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                }

                isLocationOn = locationMode != Settings.Secure.LOCATION_MODE_OFF

            } else {
                // Before KitKat the allowed-providers list is read instead; an empty or null value
                // means location is off.
                locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                isLocationOn = !TextUtils.isEmpty(locationProviders)
            }
            hasCoarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            hasFinePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Location counts as on only if the system setting is on and coarse or fine permission
            // is granted.
            return isLocationOn && (hasCoarsePermission || hasFinePermission)

        } catch (e: NullPointerException) {
            // Any NullPointerException in these lookups is reported as location off.
            return false
        }

    }

    fun updateWaitTimeInformation(poi: Poi, shouldShowWaitTimes: Boolean): Poi {
        // Only Pois with a status and a wait time of 0 or more are touched; tags must then be
        // non-null or the !! throws.
        if (poi.status != null && poi.status!!.waitTime > -1) {
            for (tag in poi.tags!!) {
                // Only tags already labelled Wait time, Sorry! or Let's go, in any case, are
                // rewritten, so a tag can move between these states across repeated updates.
                if (tag.label != null && (tag.label.equals(waitTimeString, ignoreCase = true) || tag.label.equals(sorryString, ignoreCase = true) || tag.label.equals(letsGoString, ignoreCase = true))) {
                    if (shouldShowWaitTimes) {
                        if (poi.operationalStatus != null) {
                            // For example, an open Poi with waitTime 25 gets label Wait time and
                            // value 25 min wait; an operational status other than open, closed or
                            // down leaves label and value unchanged.
                            if (poi.operationalStatus.equals("open", ignoreCase = true)) {
                                tag.label = waitTimeString
                                if (poi.status!!.waitTime > 0) {
                                    tag.valueLabel = Integer.toString(poi.status!!.waitTime) + minLabelString + " " + waitString
                                } else if (poi.status!!.waitTime == 0) {
                                    tag.valueLabel = "0 min $waitString"
                                } else {
                                    tag.label = letsGoString
                                    tag.valueLabel = noLineString
                                }
                            } else if (poi.operationalStatus.equals("closed", ignoreCase = true)) {
                                tag.label = sorryString
                                tag.valueLabel = closedString
                            } else if (poi.operationalStatus.equals("down", ignoreCase = true)) {
                                tag.label = sorryString
                                tag.valueLabel = downString
                            }
                        }
                        tag.uiVisible = poi.status!!.waitTime >= 0
                        if (tag.label.equals(virtualQueueWaitTimeString, ignoreCase = true))
                            tag.uiVisible = true
                    } else {
                        // With wait times hidden, the tag keeps its text but is not shown.
                        tag.uiVisible = false
                    }
                }
            }
        }
        // The same Poi is returned after its tags are changed in place.
        return poi
    }

    fun updateRideWaitTimes(poiList: List<Poi>, poiStatusData: List<Poi>, shouldShowWaitTimes: Boolean): List<Poi> {

        for (poi in poiList) {
            // Destructuring takes the first and ninth components of each status Poi as id and
            // status; every match is applied, so with duplicate ids the last one wins.
            for ((id, _, _, _, _, _, _, _, status, _) in poiStatusData) {
                if (poi.id == id) {
                    poi.status = status
                    updateWaitTimeInformation(poi, shouldShowWaitTimes)
                }
            }
        }

        return poiList
    }

    /**
     * Re-applies the display rules to each Poi using the status it already holds, and returns the
     * same list.
     */
    fun updateRideWaitTimes(poiList: List<Poi>, shouldShowWaitTimes: Boolean): List<Poi> {

        for (poi in poiList) {
            updateWaitTimeInformation(poi, shouldShowWaitTimes)
        }

        return poiList
    }

    /**
     * support method to determine if location services are on

     * @param context - activity context
     * @return - true if on, else false
     */

    fun isLocationServicesOn(context: Context): Boolean {
        var locationMode = 0
        var locationProviders = ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                try {
                    // Same setting check as isLocationTurnedOn, but without any permission test.
                    locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                }

                return locationMode != Settings.Secure.LOCATION_MODE_OFF

            } else {
                locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                return !TextUtils.isEmpty(locationProviders)
            }
        } catch (e: NullPointerException) {
            return false
        }

    }
}
