/*
 * Helpers that keep Robolectric's paused main looper running while a test waits for work started
 * on other threads, so callbacks posted to the main thread get to run.
 */
package com.renvodex.android.te2

import android.os.Looper
import io.reactivex.Observable
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the (paused) main looper until [done] holds or 20 s pass; the app's code hops to the main thread. */
fun idleMainUntil(done: () -> Boolean) {
    // Polls every 10 ms; on timeout it returns without failing, so callers assert afterwards.
    val end = System.currentTimeMillis() + 20000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The result of [block], run off the main thread while the main looper runs. */
@OptIn(DelicateCoroutinesApi::class)
fun <T> suspending(block: suspend () -> T): T {
    val deferred = GlobalScope.async(Dispatchers.IO) { block() }
    idleMainUntil { deferred.isCompleted }
    // await rethrows any exception thrown by block.
    return runBlocking { deferred.await() }
}

/** The first item of [observable] (or its error), running the main looper meanwhile. */
fun <T : Any> await(observable: Observable<T>): T {
    val observer = observable.test()
    idleMainUntil { observer.valueCount() > 0 || observer.errorCount() > 0 }
    // An error takes precedence over values: the first recorded error is rethrown.
    observer.errors().firstOrNull()?.let { throw it }
    return observer.values().first()
}
