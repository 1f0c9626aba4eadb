package com.renvodex.android.te2.maps.dataprovider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MapsDataProviderAwaitListener<TResult: Any?>(
    private val task: Task<TResult>,
    private val continuation: Continuation<TResult>
) : OnCompleteListener<TResult> {
    /**
     * Resumes the waiting coroutine with the task's result, or with its exception (a cancellation
     * exception when it has none) when the task did not succeed.
     */
    override fun onComplete(it: Task<TResult>) {
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            continuation.resumeWithException(task.exception ?: CancellationException("Task was cancelled"))
        }
    }

}
