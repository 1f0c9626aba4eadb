/*
 * Runs a one-time background fetch of a venue's POI menus through WorkManager and reports the
 * outcome through a LiveData held in the companion object, so every worker instance posts to the
 * same observers. enqueue packs the venue id and commerce flag into input data, cancels earlier
 * work under the shared tag, and submits a request that waits for a network connection. doWork
 * reads that data back, calls PoiMenuRepository.client, and posts an Event wrapping the response
 * body, or null. Observers receive null both for an unsuccessful response, which still ends in
 * Result.success, and for a thrown exception, which ends in Result.failure. Only the returned
 * WorkInfo tells these two cases apart.
 */
package com.renvodex.te2.core.service

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import java.util.concurrent.CancellationException

/**
 * Fetches the POI menus of a venue and posts them to [poiMenuLiveData].
 * Call [enqueue] with a venueId to start a new PoiMenuWorker; it cancels any earlier one and returns a LiveData of the work info.
 */
class PoiMenuWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        const val TAG = "CorePoiMenuW"

        /**
         * enqueue writes these keys and doWork reads them, so renaming a key on one side alone
         * leaves doWork without its input.
         */
        private const val KEY_VENUE_ID = "PoiMenuWorker.venueID"
        private const val KEY_IS_COMMERCE_ENABLED = "PoiMenuWorker.IsCommerceEnabled"

        /**
         * This lives in the companion, not in a worker, so it outlives each run and keeps the last
         * posted value for later observers.
         */
        private val poiMenuMutableLiveData = MutableLiveData<Event<List<ApiPoiMenu>?>>()
        val poiMenuLiveData: LiveData<Event<List<ApiPoiMenu>?>> = poiMenuMutableLiveData

        /**
         * Cancels pending POI menu work and enqueues a new request that needs a network connection.
         */
        fun enqueue(apiVenueId: String, apiIsCommerceEnabled: Boolean = true, context: Context): LiveData<WorkInfo> {
            val inputData = Data.Builder()
                    .putString(KEY_VENUE_ID, apiVenueId)
                    .putBoolean(KEY_IS_COMMERCE_ENABLED, apiIsCommerceEnabled)
                    .build()

            // Cancelling by tag first means only the request built below remains queued for this
            // tag.
            WorkManager.getInstance(context).cancelAllWorkByTag(POI_MENU_KEY_TAG)

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // The tag added here is the one cancelAllWorkByTag matches on the next enqueue.
            val build = OneTimeWorkRequestBuilder<PoiMenuWorker>()
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .addTag(POI_MENU_KEY_TAG)

            val workRequest = build.build()
            WorkManager.getInstance(context).enqueue(workRequest)
            // The LiveData tracks only this request's id, not the cancelled ones.
            return WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id)
        }

        /**
         * unique tag for POI Menu worker
         */
        private const val POI_MENU_KEY_TAG = "api-poi-menu-tag"
    }


    override suspend fun doWork(): Result {
        // This throw sits outside the try block, so a missing id posts no null Event and is not
        // sent to Crashlytics.
        val venueId = inputData.getString(KEY_VENUE_ID) ?: throw IllegalStateException("PoiMenuWorker must set venueId as Input Data")
        // The default of true matches the default of enqueue's apiIsCommerceEnabled parameter.
        val isCommerceEnabled = inputData.getBoolean(KEY_IS_COMMERCE_ENABLED, true)

        return try {
            val response = PoiMenuRepository.client.getPoiMenus(venueId, isCommerceEnabled)
            if (response.isSuccessful) {
                poiMenuMutableLiveData.postValue(Event(response.body()))
            } else {
                poiMenuMutableLiveData.postValue(Event(null))
            }
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Error ", e)
            e.printStackTrace()
            // Cancellation is expected when a newer enqueue cancels this work, so it is logged but
            // not recorded as a crash.
            if (e !is CancellationException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            poiMenuMutableLiveData.postValue(Event(null))
            Result.failure()
        }
    }
}
