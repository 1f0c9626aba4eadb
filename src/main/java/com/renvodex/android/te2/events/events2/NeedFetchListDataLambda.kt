/*
 * Returns true once more than an hour has passed since the list was last fetched.
 */
package com.renvodex.android.te2.events.events2

internal class NeedFetchListDataLambda {
  suspend fun invoke(): Boolean {
    return Events2Repository.fetchTimeList + Events2Repository.ONE_HOUR_MILLIS < System.currentTimeMillis()
  }
}
