/*
 * Computes a Poi's distance to a device location and keeps one virtual-queue tag on a Poi current.
 * distanceFrom gives a distance only while PoiModuleRepository reports being in the venue.
 * addVQWaitTimeOnTags finds the tag whose label equals the virtual-queue label and either rewrites
 * its value or appends a new tag, with the value chosen by getTagValueLabelForVQWaitTime.
 */
package io.te2.poi.util

import android.location.Location
import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiState
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.model.operationalStatusEnum
import io.te2.poi.PoiModuleRepository
import kotlin.math.roundToInt

/**
 * Returns the distance from this Point of Interest to the given location
 */
fun Poi.distanceFrom(location: Location): Double? {
    // Outside the venue, or when the Poi has no coordinates, the result is null rather than a
    // distance.
    if (PoiModuleRepository.isInVenue() && this.location != null) {
        val poiLocation = Location(this.id).apply {
            this.latitude = this@distanceFrom.location!!.lat
            this.longitude = this@distanceFrom.location!!.lon
        }
        // distanceTo returns metres as a Float, widened here to Double.
        return  location.distanceTo(poiLocation).toDouble()
    } else  {
        return null
    }
}

fun Poi.addVQWaitTimeOnTags(queueingPoi: QueueingPoi?, stringsResources: StringsResources) {
    if (queueingPoi == null || !queueingPoi.hasVirtualQueue) return
    val existinVQTag = tags.find { tag -> tag.label == stringsResources.virtualQueueLabel }
    when {
        existinVQTag != null -> existinVQTag.valueLabel = getTagValueLabelForVQWaitTime(this, queueingPoi, stringsResources)
        else -> tags.add(Tag(null, stringsResources.virtualQueueLabel, null, getTagValueLabelForVQWaitTime(this, queueingPoi, stringsResources), "-2", true))
    }
}

/**
 * Checks run in order: a closed Poi wins over any queue state, then closed queue states, then full
 * ones; otherwise waitTimeLabel is formatted with minutes rounded by roundToInt, so 12.5 gives 13,
 * and a null waitTimeLabel yields null.
 */
private fun getTagValueLabelForVQWaitTime(poi: Poi, queueingPoi: QueueingPoi, stringsResources: StringsResources): String? {
    return when {
        poi.operationalStatusEnum() == Poi.OperationalStatus.CLOSED -> Poi.OperationalStatus.CLOSED.string
        queueingPoi.state == QueueingPoiState.CLOSED || queueingPoi.state == QueueingPoiState.CLOSED_INDEFINITELY || queueingPoi.state == QueueingPoiState.NOT_OPERATIONAL -> Poi.OperationalStatus.CLOSED.string
        queueingPoi.state == QueueingPoiState.FULL || queueingPoi.state == QueueingPoiState.NEARLY_FULL || queueingPoi.state == QueueingPoiState.FULL_AND_CLOSED -> stringsResources.fullLabel
        else -> stringsResources.waitTimeLabel?.let { String.format(it, queueingPoi.waitTimeMinutes.roundToInt()) }
    }
}
