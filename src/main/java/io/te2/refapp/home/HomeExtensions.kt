/*
 * Picks temperature units from a locale's country: the US, Myanmar and Liberia give Fahrenheit,
 * every other country gives Celsius, both returned as string resources.
 */
package io.te2.refapp.home

import android.content.Context
import io.te2.refapp.R
import java.util.Locale

fun Locale.isMetricSystem(): Boolean {
    return when (country.uppercase(Locale.getDefault())) {
        "US" -> false
        "MM" -> false // Myanmar
        "LR" -> false // Liberia
        else -> true
    }
}

fun Locale.getTemperatureUnits(context: Context) = if (isMetricSystem()) {
    context.getString(R.string.unit_celcius)
} else {
    context.getString(R.string.unit_fahrenheit)
}
