/*
 * Returns the latest location held by the maps module, or null when either is absent.
 */
package com.renvodex.android.te2.maps.mapx

import android.location.Location
import com.renvodex.android.te2.maps.MapsModule

class LastLocationLoader {
    suspend fun load(): Location? = MapsModule.instance?.locationLiveData?.value
}
