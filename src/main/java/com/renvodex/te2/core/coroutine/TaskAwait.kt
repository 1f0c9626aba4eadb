/*
 * Bridges Play services Tasks and coroutines both ways. await and awaitNonNull suspend on a
 * completion listener, and toTask feeds a Deferred's outcome into a TaskCompletionSource. The
 * casts only widen the type, so one listener type serves every T.
 */
package com.renvodex.te2.core.coroutine

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the task finishes; a failed task resumes with its exception.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Task<T>.await(): T? = suspendCoroutine { continuation ->
    val task = this as Task<Any?>
    task.addOnCompleteListener(TaskAwaitListener(task, continuation as Continuation<Any?>))
}

/**
 * Like await, but typed as non-null for callers.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> Task<T>.awaitNonNull(): T = suspendCoroutine { continuation ->
    val task = this as Task<Any>
    task.addOnCompleteListener(TaskNonNullAwaitListener(task, continuation as Continuation<Any>))
}

/**
 * A Task that completes with the Deferred's result or fails with its exception.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toTask(): Task<T> {
    val source = TaskCompletionSource<T>()
    // Runs once the Deferred finishes. A null cause means success, so getCompleted returns the
    // value without blocking.
    invokeOnCompletion { cause ->
        if (cause == null) {
            source.setResult(getCompleted())
        } else {
            // Task failures must be Exceptions, so a Throwable that is not one, such as an Error,
            // is wrapped in a RuntimeException. A cancellation arrives as a CancellationException
            // and is passed on as it is.
            source.setException(cause as? Exception ?: RuntimeException(cause))
        }
    }
    return source.task
}
