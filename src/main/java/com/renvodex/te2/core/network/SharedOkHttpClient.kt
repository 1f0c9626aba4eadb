/*
 * Provides one process-wide OkHttpClient whose only interceptor retries failed GET requests, and
 * hands out builders derived from it so other clients can add their own interceptors. init must be
 * called with the Application before any retry can happen. The retry check asks for network
 * availability and reports none while no Application is set.
 */
package com.renvodex.te2.core.network

import android.app.Application
import android.system.ErrnoException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.debug.DebugConfig
import java.io.IOException
import java.security.cert.CertPathValidatorException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object SharedOkHttpClient {

    private var application: Application? = null
    val okHttpClient: OkHttpClient

    /**
     * Each read returns a fresh builder from the shared client, so changes made to it leave
     * okHttpClient untouched.
     */
    val newOkHttpClientBuilder: OkHttpClient.Builder
        get() = okHttpClient.newBuilder()

    init {
        DebugConfig.register("http", "http request url")
        DebugConfig.register("http.header", "http header info")
        DebugConfig.register("http.body", "body")

        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor)
            .build()
    }

    fun init(application: Application) {
        this.application = application
    }


    private object RetryInterceptor : Interceptor {
        private const val maxRetryCount = 2
        private const val timeSlot = 200

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response: Response? = null
            var e: Exception? = null
            try {
                response = chain.proceed(request)
            } catch (ie: IOException) {
                e = ie
            }

            // Allows at most two retries, three attempts in all. A successful response, a non-GET
            // method, no network, or a 401 or 404 ends the loop, and the last response is returned
            // as is.
            var retryCount = 0
            // Retry if response is not successful
            while ((response == null || !response.isSuccessful) && retryCount < maxRetryCount) {
                // only retry GET requests and return immediately on a client server error
                if ("GET" != request.method || !isNetworkAvailable() || response != null && (response.code == 404 || response.code == 401 ) ) {
                    break
                }
                // Backoff grows linearly: the first retry waits 0 ms (200 × 0) and the second
                // waits 200 ms.
                val timeToWait = timeSlot * retryCount.toLong()
                try {
                    Thread.sleep(timeToWait)
                } catch (ee: Exception) {
                    break
                }
                try {
                    // The unsuccessful response is closed before the next attempt so that its
                    // connection is released.
                    if (response != null) {
                        response.close()
                        response = null
                    }
                    response = chain.proceed(request)
                } catch (ie: Exception) {
                    e = ie

                    if (e is IOException || e is SSLHandshakeException || e is CertPathValidatorException || e is ErrnoException) {
                        // Network and TLS failures are retried
                    } else {
                        throw e
                    }
                }

                retryCount += 1
            }

            // A null response means the last attempt made threw. A stored IOException is rethrown.
            // Other caught failures, such as CertPathValidatorException or ErrnoException, are
            // reported to Crashlytics and wrapped, so callers only ever see IOException.
            if (response == null) {

                if (e == null) {
                    throw IOException("Error in SharedOkHttpClient.")
                } else if (e is IOException) {
                    throw e
                } else {
                    e.printStackTrace()
                    val ex = FirebaseCrashlytics.getInstance()
                    ex.recordException(e)

                    val s = if (e.message != null) e.message else "Unknown error"
                    throw IOException(s)
                }
            }

            return response
        }

        private fun isNetworkAvailable(): Boolean {
            return if (application == null) false else Utils.isNetworkAvailable(application!!)
        }

        private fun getRetryInterval(retryCount: Int): Int {
            return 1 shl retryCount
        }
    }
}
