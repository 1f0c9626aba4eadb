/*
 * Fills placeholder tokens in a URL template with an environment name, auth token and user
 * coordinates, then shows the result in a web view fragment that replaces the main container and
 * joins the back stack. Any exception, including from the token fetch, is logged and swallowed, so
 * nothing opens.
 */
package io.te2.refapp

import android.location.Location
import android.util.Log

import io.te2.defaults.BaseApplication

import te2.io.home.view.HomeWebViewFragment

internal suspend fun NavigationActivity.openHomeWebView(
    jwtToken: String?,
    application: BaseApplication,
    navUrl: String,
    venueToken: String,
    env: String,
    qaEnv: String,
    stageEnv: String,
    otherToken: String,
    latitudeToken: String,
    userLocation: Location?,
    noneValue: String,
    longitudeToken: String

) {
    try {
        // An explicit token wins; one is fetched from the application only when it is null, and
        // that call may suspend.
        val token: String? = jwtToken ?: application.fetchToken()

        var url: String = navUrl
        if (url.contains(venueToken)) {
            // Only QA or stage env values are inserted; any other env just deletes the
            // placeholder.
            val replacement = if (env != qaEnv && env != stageEnv) "" else env
            url = url.replace(venueToken, replacement)
        }
        if (url.contains(otherToken)) {
            // without a token the placeholder becomes an empty string
            url = url.replace(otherToken, token ?: "")
        }
        if (url.contains(latitudeToken)) {
            // With no location, both coordinates become noneValue.
            val replacement =
                if (userLocation != null) userLocation.latitude.toString() else noneValue
            url = url.replace(latitudeToken, replacement)
        }
        if (url.contains(longitudeToken)) {
            val replacement =
                if (userLocation != null) userLocation.longitude.toString() else noneValue
            url = url.replace(longitudeToken, replacement)
        }

        val fragment = HomeWebViewFragment.newInstance(url)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.fade_out_anim, 0, R.anim.slide_out_right
        )
        transaction.addToBackStack("HomeFragment")
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    } catch (e: Exception) {
        Log.e("NavigationActivity", "error in openHomeWebView()", e)
    }
}
