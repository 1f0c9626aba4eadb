/*
 * Stand-in for firebase-crashlytics' FirebaseCrashlytics, the crash-reporting service (in place of the
 * served library, which sends its reports to Google's servers and finds its app through FirebaseApp,
 * never initialised here: the build has no google-services values, so the served getInstance() throws
 * inside every catch block that reports). Here the reports go to the device log: recorded exceptions with
 * their stack trace, log lines, and the custom keys, which are kept and written with each report.
 * Members the app does not call are left out.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private val customKeys = LinkedHashMap<String, Any>()

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal exception, keys $customKeys", throwable)
    }

    /**
     * Written at once and not kept, while the library attaches log lines to the next report it
     * sends.
     */
    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun setCustomKey(key: String, value: Int) {
        customKeys[key] = value
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
