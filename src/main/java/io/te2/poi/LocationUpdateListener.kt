/*
 * Callbacks for changes of position, compass heading and whether location services are on.
 */
package io.te2.poi

import com.renvodex.te2.core.model.Position

interface LocationUpdateListener {
    fun onLocationUpdate(position: Position?)
    fun onOrientationUpdate(degrees: Float)
    fun onLocationTurnedOn()
    fun onLocationTurnedOff()
}
