/*
 * Bridges an asynchronous Retrofit call to a coroutine by resuming the given continuation from
 * whichever of onResponse or onFailure Retrofit invokes.
 */
package com.renvodex.android.te2.tracker.multivenue

import kotlin.Result
import kotlin.coroutines.Continuation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MultiVenueResponseCallback(continuation: Continuation<MultiVenueResponse?>) : Callback<MultiVenueResponse> {
    private val continuation: Continuation<MultiVenueResponse?> = continuation

    override fun onResponse(call: Call<MultiVenueResponse>, response: Response<MultiVenueResponse>) {
        if (response.isSuccessful) {
            continuation.resumeWith(Result.success(response.body()))
        } else {
            // A non-2xx response resumes with null rather than throwing. Transport failures,
            // handled below, resume with the exception.
            continuation.resumeWith(Result.success(null))
        }
    }

    override fun onFailure(call: Call<MultiVenueResponse>, t: Throwable) {
        continuation.resumeWith(Result.failure(t))
    }

}
