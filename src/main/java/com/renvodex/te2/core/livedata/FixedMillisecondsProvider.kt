/*
 * Returns the same fixed millisecond count each time it is called as a function.
 */
package com.renvodex.te2.core.livedata

internal class FixedMillisecondsProvider(private val millisecondsToRefresh: Long): Function0<Long> {
    override fun invoke() = millisecondsToRefresh
}
