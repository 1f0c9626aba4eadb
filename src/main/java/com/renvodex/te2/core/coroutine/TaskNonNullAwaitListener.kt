/*
 * Does the same work as the nullable version, but for non-null Task and Continuation types. A
 * successful Task resumes the continuation with its result, and a failed one resumes it with the
 * Task's exception.
 */
package com.renvodex.te2.core.coroutine

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TaskNonNullAwaitListener(private val task: Task<Any>,
                               private val continuation: Continuation<Any>)
    : OnCompleteListener<Any> {
    override fun onComplete(it: Task<Any>) {
        if (task.isSuccessful) {
            val result = task.result
            continuation.resume(result)
        } else {
            // A cancelled Task has no exception, so a CancellationException is created instead.
            continuation.resumeWithException(task.exception ?: CancellationException("Task was cancelled"))
        }
    }
}
