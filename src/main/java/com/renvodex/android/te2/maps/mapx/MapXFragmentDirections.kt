/*
 * Builds navigation directions from the map screen to POI details. The arguments getter packs the
 * POI, an optional walking-time string and a park-system flag into a new Bundle each time it is
 * read.
 */
package com.renvodex.android.te2.maps.mapx

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.model.Poi
import java.io.Serializable

class MapXFragmentDirections private constructor() {
  companion object {
    /**
     * Only argPoi must be non-null; isParkSystemOpen defaults to false when omitted.
     */
    fun actionMapXFragmentToPoiDetailFragment(
       argPoi: Poi,
       argWalkingTime: String?,
       isParkSystemOpen: Boolean = false
    ): NavDirections = ActionMapXFragmentToPoiDetailFragment(argPoi, argWalkingTime, isParkSystemOpen)
  }

  private data class ActionMapXFragmentToPoiDetailFragment(
    val argPoi: Poi,
    val argWalkingTime: String?,
    val isParkSystemOpen: Boolean = false
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_mapXFragment_to_poiDetailFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Picks the Bundle encoding from the Poi class itself, checked on every access; Parcelable
        // wins if Poi implements both, otherwise Serializable is used.
        if (Parcelable::class.java.isAssignableFrom(Poi::class.java)) {
          result.putParcelable("arg-poi", this.argPoi as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Poi::class.java)) {
          result.putSerializable("arg-poi", this.argPoi as Serializable)
        } else {
          // Reached only when Poi implements neither interface, so reading arguments fails instead
          // of silently dropping the POI.
          throw UnsupportedOperationException(Poi::class.java.name +
                  " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null walking time is stored as a null string under its key rather than being left out.
        result.putString("arg-walking-time", this.argWalkingTime)
        result.putBoolean("isParkSystemOpen", this.isParkSystemOpen)
        return result
      }
  }
}
