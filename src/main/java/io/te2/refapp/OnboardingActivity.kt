/*
 * Onboarding screen that asks for fine location permission and then hands off to the main
 * activity. Enable checks the permission and requests it if missing. Once it is granted, the
 * tracker starts and the device location mode is checked; if location is off, Play services are
 * asked to resolve the location settings. Not now, a denied or cancelled request, a missing
 * setting and every settings-check outcome end in startMain, which opens the main screen and
 * finishes this activity. Analytics record the screen being shown and whether permission was
 * accepted or denied.
 */
package io.te2.refapp

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.tracker.TrackerModule
import io.te2.defaults.BaseApplication
import io.te2.defaults.analytics.DefaultGoogleAnalytics
import io.te2.refapp.permissions.OnboardingViewModel

class OnboardingActivity : AppCompatActivity(), View.OnClickListener {

    private var contentContainer: View? = null

    /**
     * Created in onCreate; the click handlers dereference it with !!, so clicks are expected only
     * after onCreate has run.
     */
    private var onboardingViewModel: OnboardingViewModel? = null
    private var trackerModule: TrackerModule? = null

    private val googleAnalytics: DefaultGoogleAnalytics
       get() = BaseApplication.instance.googleAnalytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupUI looks up views in this layout, so it must come after setContentView.
        setContentView(R.layout.activity_onboarding)
        setupUI()
        trackerModule = BaseApplication.instance.trackerModule
        onboardingViewModel = ViewModelProviders.of(this).get(OnboardingViewModel::class.java)
        googleAnalytics.onboardingScreenShown()
    }

    private fun setupUI() {
        findViewById<Button>(R.id.onboarding_enable_btn).setOnClickListener(this)
        findViewById<Button>(R.id.onboarding_not_now_btn).setOnClickListener(this)
        contentContainer = this.findViewById(R.id.onboarding_container)
    }

    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.onboarding_enable_btn -> {
                onEnableButtonClicked()
            }
            R.id.onboarding_not_now_btn -> {
                onNotNowButtonClicked()
            }
        }
    }

    private fun onEnableButtonClicked() {
        onboardingViewModel!!.onEnablePermissionsButtonClicked()
        checkPermission()
    }

    private fun onNotNowButtonClicked() {
        onboardingViewModel!!.onNotNowButtonClicked()
        startMain()
        googleAnalytics.onboardingPermissionDenied()
    }

    private fun checkPermission() {
        // When permission is already granted, no dialog is shown and onboarding ends at once,
        // without checking whether location is turned on.
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            trackerModule?.start()
            startMain()
            googleAnalytics.onboardingPermissionAccepted()
        }
    }

    private fun requestLocationPermission() {
        val CODE = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // The answer comes back to onRequestPermissionsResult under this request code.
        ActivityCompat.requestPermissions(this, CODE, REQUEST_CODE_PERMISSIONS_REQUEST_FINE_LOCATION)
    }

    private fun startMain() {
        SplashActivity.startMainActivity(this)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_PERMISSIONS_REQUEST_FINE_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackerModule?.start()
                    // Permission data is logged only if start actually left the tracker running.
                    if (trackerModule?.isStarted == true)
                        trackerModule?.logRequestPermissionsData()
                    // checkLocationTurnedOn decides when to leave, so startMain is not called
                    // here.
                    checkLocationTurnedOn()
                    googleAnalytics.onboardingPermissionAccepted()
                } else { // request permission denied
                    startMain()
                    googleAnalytics.onboardingPermissionDenied()
                }
            }
        }
    }

    private fun checkLocationTurnedOn() {
        try {
            // If the setting cannot be read, onboarding goes on to the main screen.
            val locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                requestLocationTurnOn()

            } else {
                startMain()
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            startMain()
        }
    }

    private fun requestLocationTurnOn() {
        // Interval values come from the tracker config, in milliseconds. A null tracker, config or
        // value falls back to 10000 and 200, so with no tracker the request uses an interval of
        // 10000 and a fastest interval of 200.
        var locationRequestInterval = trackerModule?.trackerConfig?.locationUpdateFrequencyTimeLow ?: 10000L
        var locationRequestIntervalFast = trackerModule?.trackerConfig?.locationUpdateFrequencyTime ?: 200L

        val locationRequest = LocationRequest.create()
        locationRequest.interval = locationRequestInterval
        locationRequest.fastestInterval = locationRequestIntervalFast
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        var builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        // The listeners run asynchronously, after this method has returned.
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener { locationSettingsResponse ->
            startMain()
        }
        task.addOnFailureListener { exception ->

            if (exception is ResolvableApiException) {
                // Show the dialog by calling startResolutionForResult(), and check the
                // result in onActivityResult().
                try {
                    // Shows the system settings dialog, and the user's choice comes back to
                    // onActivityResult under this code.
                    exception.startResolutionForResult(this@OnboardingActivity, REQUEST_CODE_RESOLVE_LOCATION_SETTINGS)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                    startMain()
                }
            } else {
                startMain()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so accepting and declining both go on to the main
        // screen.
        when (requestCode) {
            REQUEST_CODE_RESOLVE_LOCATION_SETTINGS -> {
                startMain()
            }

        }
    }

    /**
     * Left empty so that back does nothing and the user has to press one of the two buttons.
     */
    override fun onBackPressed() {

    }

    companion object {

        /**
         * These codes route the permission callback and the settings result back to their
         * requests.
         */
        private val REQUEST_CODE_PERMISSIONS_REQUEST_FINE_LOCATION = 1001
        private val REQUEST_CODE_RESOLVE_LOCATION_SETTINGS = 1002
    }

}
