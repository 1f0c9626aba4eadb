/*
 * Decides whether the bad-connectivity snackbar should show by combining the internet-connection
 * LiveData with the last dismissal time, stored asynchronously in shared preferences.
 * ShouldDisplaySnackBarLiveData recomputes on each connection change and when it becomes active.
 * Once it is showing, it stays true while offline; otherwise it turns true only when offline and
 * more than an hour has passed since the last dismissal. Dismissing stores the current time and
 * hides it.
 */
package io.te2.refapp.connectivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.caching.SharedPreferencesAsync
import io.te2.defaults.DefaultsModule

class ConnectivityViewModel(application: Application) : AndroidViewModel(application) {
    private val hasInternetConnectionLiveData =
        DefaultsModule.instance.getHasInternetConnectionLiveData()

    private val sharedPreferencesAsync = SharedPreferencesAsync(application, FETCH_TIME_CONNECTIVITY_ERROR_SUFFIX )
    private val shouldDisplaySnackBarLiveData =
        ShouldDisplaySnackBarLiveData(hasInternetConnectionLiveData, sharedPreferencesAsync)
    val displayBadConnectionLiveData: LiveData<Boolean> = shouldDisplaySnackBarLiveData

    fun badConnectivityDismissed() {
        shouldDisplaySnackBarLiveData.badConnectivityDismissed()
    }

    class ShouldDisplaySnackBarLiveData(
        private val hasInternetConnectionLiveData: LiveData<Boolean>,
        private val sharedPreferencesAsync: SharedPreferencesAsync
    ) : MediatorLiveData<Boolean>() {
        init {
            addSource(hasInternetConnectionLiveData) {
                // Each connection change starts an async read, and the value is set later in the
                // success listener, not at the moment of the change.
                timeHasExpired().addOnSuccessListener { timeExpired ->
                    value = if (value == true) {
                        // already displayed: keep showing while there is no connection
                        it == false
                    } else {
                        it == false && timeExpired
                    }
                }.addOnFailureListener {
                    // A failed read hides the snackbar rather than showing it.
                    value = false
                }
            }
        }

        override fun onActive() {
            super.onActive()
            // Re-evaluates against the current connection value on activation; a null connection
            // value counts as no connection here.
            timeHasExpired().addOnSuccessListener { timeExpired ->
                val hasConnection = hasInternetConnectionLiveData.value == true
                value = if (value == true) {
                    // already displayed: keep showing while there is no connection
                    !hasConnection
                } else {
                    !hasConnection && timeExpired
                }
            }.addOnFailureListener {
                value = false
            }
        }

        fun badConnectivityDismissed() {
            // The stored time restarts the one-hour quiet window that timeHasExpired checks.
            saveBadConnectivityDisplayedTime(System.currentTimeMillis())
            value = false
        }

        private fun saveBadConnectivityDisplayedTime(time: Long) {
            sharedPreferencesAsync.putLong(FETCH_TIME_CONNECTIVITY_ERROR_KEY, time)
        }

        private fun getLastFetchedTime(): Task<Long?> {
            return sharedPreferencesAsync.getLong(FETCH_TIME_CONNECTIVITY_ERROR_KEY, 0L)
        }

        private fun timeHasExpired(): Task<Boolean> {
            return getLastFetchedTime().continueWith {
                // Example: after a dismissal at time t, going offline at t + 30 min gives false,
                // and at t + 61 min gives true. The default of 0L means no dismissal was stored,
                // so it counts as expired.
                it.result!! + ONE_HOUR_MILLIS < System.currentTimeMillis()
            }
        }
    }

    companion object {
        private const val SECOND_IN_MILLI = 1000L
        const val DELAY_IN_MILLIS = 2 * SECOND_IN_MILLI
        /**
         * 60 * 60 * 1000 = 3,600,000 ms.
         */
        private const val ONE_HOUR_MILLIS = 60 * 60 * SECOND_IN_MILLI.toInt()
        private const val FETCH_TIME_CONNECTIVITY_ERROR_KEY = "_connectivity_error_time"
        private const val FETCH_TIME_CONNECTIVITY_ERROR_SUFFIX = "_connectivity_error_time"
    }
}
