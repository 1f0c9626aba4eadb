package com.renvodex.android.te2.tracker.standingoffer

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.renvodex.android.te2.tracker.TrackerModule

/**
 * Sends a beacon's standing offer to the tracker server once the device is online; retried while
 * the send fails.
 */
class StandingOfferWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val trackerModule = TrackerModule.instance ?: return Result.failure()
        val proximityUUID = inputData.getString(KEY_UUID) ?: return Result.failure()
        return try {
            trackerModule.onBeaconStandingOffer(
                proximityUUID,
                inputData.getInt(KEY_MAJOR, 0),
                inputData.getInt(KEY_MINOR, 0),
                inputData.getDouble(KEY_LATITUDE, 0.0),
                inputData.getDouble(KEY_LONGITUDE, 0.0),
                inputData.getFloat(KEY_ACCURACY, 0f)
            )
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    companion object {
        private const val KEY_UUID = "proximityUUID"
        private const val KEY_MAJOR = "major"
        private const val KEY_MINOR = "minor"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_ACCURACY = "accuracy"

        fun queueStandingOffer(proximityUUID: String, major: Int, minor: Int, latitude: Double, longitude: Double,
                               accuracy: Float, context: Context) {
            val inputData = Data.Builder()
                .putString(KEY_UUID, proximityUUID)
                .putInt(KEY_MAJOR, major)
                .putInt(KEY_MINOR, minor)
                .putDouble(KEY_LATITUDE, latitude)
                .putDouble(KEY_LONGITUDE, longitude)
                .putFloat(KEY_ACCURACY, accuracy)
                .build()
            val request = OneTimeWorkRequestBuilder<StandingOfferWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(inputData)
                .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
