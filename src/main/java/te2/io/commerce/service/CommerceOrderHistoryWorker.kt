/*
 * Fetches the order history for one order status in the background and publishes the result
 * through a LiveData shared by every caller. enqueue stores the status in a companion field,
 * cancels earlier tagged requests and schedules a one-time request that waits for a connected
 * network. When WorkManager runs the worker, doWork reads that stored status, calls the repository
 * client and posts the response body, or null, wrapped in an Event. enqueue must therefore run
 * before doWork, and a later enqueue replaces the status that any pending run will use.
 */
package te2.io.commerce.service

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event
import java.util.concurrent.CancellationException
import te2.io.commerce.CommerceRepository
import te2.io.commerce.foodandbeverage.rest.ApiCreateOrderResponse
import te2.io.commerce.foodandbeverage.rest.ApiOrderStatus

class CommerceOrderHistoryWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {

        // The status lives only in the companion field set by enqueue, so a worker started any
        // other way fails here without making a network call.
        if (apiOrderStatus == null) {
            Exception("ApiOrderStatus is null when do work is called. Call enqueue first.").printStackTrace()
            return Result.failure()
        }

        try {
            val client = CommerceRepository.client
            val response = client.getOrderHistory(apiOrderStatus!!.toString())

            if (response.isSuccessful) {
                // postValue is used because doWork runs off the main thread.
                commerceOrderHistoryMutableLiveData.postValue(Event(response.body()))
            } else {
                // An unsuccessful HTTP response still ends in Result.success(), so observers learn
                // of it only from the null Event and not from WorkInfo.
                commerceOrderHistoryMutableLiveData.postValue(Event(null))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error ", e)
            e.printStackTrace()
            // Cancellation, such as from cancelAllWorkByTag in a newer enqueue, is logged but not
            // sent to Crashlytics.
            if (e !is CancellationException) {
                val fc = FirebaseCrashlytics.getInstance()
                fc.recordException(e)
            }
            return Result.failure()
        }
        return Result.success()
    }

    companion object {
        const val TAG = "CommerceOrderHistoryW"
        private val commerceOrderHistoryMutableLiveData = MutableLiveData<Event<List<ApiCreateOrderResponse>>>()
        val commerceOrderHistoryLiveData: LiveData<Event<List<ApiCreateOrderResponse>>> = commerceOrderHistoryMutableLiveData
        private const val ORDER_HISTORY_KEY_TAG = "api-order-history-tag"

        /**
         * Shared by all worker instances; each enqueue call overwrites it.
         */
        var apiOrderStatus: ApiOrderStatus? = null

        fun enqueue(orderStatus: ApiOrderStatus, context: Context): LiveData<WorkInfo> {
            apiOrderStatus = orderStatus

            // Cancelling tagged work first means only the newest request is meant to deliver a
            // result.
            WorkManager.getInstance(context)
                .cancelAllWorkByTag(ORDER_HISTORY_KEY_TAG)

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(CommerceOrderHistoryWorker::class.java)
                .setConstraints(constraints)
                .addTag(ORDER_HISTORY_KEY_TAG)
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)
            return WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id)
        }
    }
}
