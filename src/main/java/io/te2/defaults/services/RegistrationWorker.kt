/*
 * Runs as a one-shot background job that fetches the Firebase push token, passes it to the
 * application's tracker module and reports device information to the web service. doWork drives
 * the chain in order. It reads the token and the app user id first, then configures the tracker.
 * It then compares the new information against the last information saved in the worker's own
 * preference file. Only when a compared field differs is the information sent on the IO dispatcher
 * and then saved as JSON. Any exception yields Result.retry, so the saved JSON only advances after
 * a send has returned.
 */
package io.te2.defaults.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.renvodex.te2.core.api.device.DeviceInformation
import com.renvodex.te2.core.caching.SharedPreferencesCoroutine
import com.squareup.moshi.Moshi

import io.te2.defaults.BaseApplication
import io.te2.defaults.R

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends until the task completes and returns its result, or throws its exception.
 */
private suspend inline fun <T> Task<T>.await(): T = suspendCoroutine { continuation ->
    addOnCompleteListener {
        // The listener runs once the task completes, and a successful task resumes the caller with
        // its result.
        if (isSuccessful) {
            continuation.resume(result)
        } else {
            // The failed task's exception is rethrown into the suspended caller, where doWork's
            // catch turns it into a retry.
            continuation.resumeWithException(exception!!)
        }
    }
}

/**
 * WorkManager constructs this from the request built in enqueueWorkRequest. State that must
 * outlive a single run is kept only in the preference file.
 */
class RegistrationWorker
/**
 * @param appContext Context of the application, used for the shared preferences of this worker.
 * @param workerParams Parameters to setup the internal state of this [ListenableWorker].
 */
(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val registrationServiceFileName = "RegistrationPrefFile"
        /**
         * Despite its name, this key stores the JSON of the whole DeviceInformation last sent, not
         * just the app user id.
         */
        private const val KEY_LAST_SENT_DEVICE_INFORMATION = "lastSentAppUserId"

        const val TAG = "RegistrationWorker"

        private const val PLATFORM = "ANDROID"

        /**
         * Each call enqueues a new, unnamed one-time request, so calling it twice schedules two
         * separate runs.
         */
        fun enqueueWorkRequest(context: Context) {
            Log.d(TAG, "enqueueWorkRequest: called")
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            // The run starts no sooner than twenty seconds after enqueueing, and only while a
            // network connection exists.
            val registrationWorkRequest = OneTimeWorkRequestBuilder<RegistrationWorker>()
                    .setConstraints(constraints)
                    .setInitialDelay(20, TimeUnit.SECONDS)
                    .build()
            WorkManager.getInstance(context).enqueue(registrationWorkRequest)
        }
    }

    private val sharedPreferencesCoroutine = SharedPreferencesCoroutine(appContext, registrationServiceFileName)

    /**
     * Fetches the push token, starts the tracker and sends the device information if it changed
     * since the last successful send. Failures lead to a retry.
     */
    override suspend fun doWork(): Result {
        return try {
            // A null token becomes an empty string, so both the tracker config and the device
            // information receive a non-null value.
            val pushToken = getPushToken() ?: ""
            // AppUserIdSharedPrefs.init must have run before this, or its lateinit field throws;
            // that exception is caught below and leads to a retry.
            val appUserId = getAppUserId()
            val appId = applicationContext.getString(R.string.APP_SERVER_APP_ID)
            Log.i(TAG, "app user id$appUserId")
            Log.i(TAG, "user token $pushToken")
            startTracker(applicationContext, pushToken)
            sendDeviceInfoIfNotAlreadySent(appUserId, appId, pushToken)
            Result.success()
        } catch (e: Exception) {
            // Cancellation is not logged or recorded, but it still returns retry like any other
            // exception.
            if (e !is CancellationException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            Result.retry()
        }
    }

    /**
     * Grabs the device push token based on the application's Firebase configuration.
     */
    private suspend fun getPushToken(): String? {
        // Reading task.result on a failed task throws, which fails the continuation task and so
        // surfaces through await.
        val getTokenTask = FirebaseInstanceId.getInstance().instanceId
                .continueWith { task ->
                    val token = task.result?.token
                    Log.d(TAG, "getPushToken got push token = $token")
                    token
                }
        return getTokenTask.await()
    }

    /**
     * Gets a unique ID identifying this device.
     */
    private fun getAppUserId(): String {
        return AppUserIdSharedPrefs.getAppUserId()
    }

    /**
     * Sets the push notification token on the tracker configuration and then starts the tracker
     * if location permission is granted.
     */
    private fun startTracker(context: Context, token: String) {
        // The cast requires the application object to be a BaseApplication; any other type throws
        // and ends in a retry.
        val baseApplication = context.applicationContext as BaseApplication
        val trackerModule = baseApplication.trackerModule
        // The token is stored even when location permission is missing. A null trackerModule skips
        // both this assignment and start.
        trackerModule?.trackerConfig?.pushDeviceToken = token
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: permission check failed, user must grant location permissions")
        } else {
            Log.d(TAG, "onCreate: starting TrakerModule")
            trackerModule?.start()
        }
    }

    private suspend fun sendDeviceInfoIfNotAlreadySent(appUserId: String, appId: String, token: String) {
        val deviceInformation = DeviceInformation().apply {
            platform = PLATFORM
            pushDeviceToken = token
            this.appUserId = appUserId
            this.appId = appId
            version = BaseApplication.instance.appVersionName
            timestamp = System.currentTimeMillis()
            userId = BaseApplication.instance.authManager.retrieveUserUUId()
        }
        // The information is saved only after putDeviceInformation returns. If the send throws,
        // nothing is saved, so the next attempt sends again.
        if (!equalToLastSentDeviceInformation(deviceInformation)) {
            // Shift to IO thread for synchronous network calls
            withContext(Dispatchers.IO) {
                sendDeviceInformation(deviceInformation)
            }
            saveSuccessfulSendOfDeviceInformation(deviceInformation)
        }
    }

    private suspend fun sendDeviceInformation(deviceInformation: DeviceInformation) {
        BaseApplication.instance.getWebServiceManager().putDeviceInformation(deviceInformation)
    }

    private suspend fun saveSuccessfulSendOfDeviceInformation(deviceInformation: DeviceInformation) {
        val deviceInfoJsonString = createDeviceInformationString(deviceInformation)
            sharedPreferencesCoroutine.putString(KEY_LAST_SENT_DEVICE_INFORMATION, deviceInfoJsonString)
    }

    private fun createDeviceInformationString(deviceInformation: DeviceInformation): String {
        // This builds the same default Moshi adapter as the comparison, so the saved JSON parses
        // back with the same field mapping.
        return Moshi.Builder().build().adapter(DeviceInformation::class.java).toJson(deviceInformation)
    }

    private suspend fun getLastSentDeviceInformation(): String? {
        return sharedPreferencesCoroutine.getString(KEY_LAST_SENT_DEVICE_INFORMATION)
    }

    private suspend fun equalToLastSentDeviceInformation(deviceInformation: DeviceInformation): Boolean {
        val deviceInformationAdapter = Moshi.Builder().build().adapter(DeviceInformation::class.java)
        val lastSentString = getLastSentDeviceInformation()

        // A null string means the key was never written, so a first run always sends.
        if (lastSentString == null) {
            // no device information has been saved yet
            return false
        } else {
            val lastSentDeviceInformation = withContext(Dispatchers.IO) {
                deviceInformationAdapter.fromJson(lastSentString)
            }
            // When fromJson returns null, the saved data is treated as absent and the information
            // is sent again.
            if (lastSentDeviceInformation == null) {
                // parsing JSON has failed or the file is corrupted
                return false
            } else {
                // Only these seven fields are compared; platform and timestamp are not. A run that
                // differs only in timestamp therefore sends nothing. If the push token changes,
                // pushDeviceToken differs, this returns false, and the information is sent and
                // resaved.
                return deviceInformation.app == lastSentDeviceInformation.app &&
                        deviceInformation.appId == lastSentDeviceInformation.appId &&
                        deviceInformation.appUserId == lastSentDeviceInformation.appUserId &&
                        deviceInformation.label == lastSentDeviceInformation.label &&
                        deviceInformation.pushDeviceToken == lastSentDeviceInformation.pushDeviceToken &&
                        deviceInformation.userId == lastSentDeviceInformation.userId &&
                        deviceInformation.version == lastSentDeviceInformation.version
            }
        }
    }

}
