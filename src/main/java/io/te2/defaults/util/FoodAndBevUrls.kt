package io.te2.defaults.util

import android.net.Uri

/**
 * True when intentUri is on the food-and-beverage store: the same host, under the store's base
 * path.
 */
fun isToShowFoodAndBevCustomTab(intentUri: Uri, foodAndBevUri: Uri): Boolean =
    !intentUri.host.isNullOrEmpty() &&
        intentUri.host.equals(foodAndBevUri.host, ignoreCase = true) &&
        intentUri.path.orEmpty().startsWith(foodAndBevUri.path.orEmpty())
