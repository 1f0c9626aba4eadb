/*
 * Looks into the car finder's own private preferences file, named by its TAG, so a parked location
 * can be detected without opening that screen.
 */
package io.te2.refapp.user

import android.content.Context
import biz.te2.carfinder.fragments.CarFinderFragment

object CarfinderUtils {

    /**
     * The key CarFinderFragment saves the parked car's location under, in its preferences.
     */
    private const val KEY_CAR_LOCATION = "saved car location"

    /**
     * True once the user has saved where the car is parked.
     */
    fun hasCarLocation(context: Context): Boolean =
        context.getSharedPreferences(CarFinderFragment.TAG, Context.MODE_PRIVATE).contains(KEY_CAR_LOCATION)
}
