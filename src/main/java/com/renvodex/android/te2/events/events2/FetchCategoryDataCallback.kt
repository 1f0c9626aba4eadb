/*
 * Connects a Retrofit categories request to a Play services task. A body with categories is cached
 * in the repository and then set as the task result. Transport failures, unsuccessful responses
 * and bodies without categories complete the task with an exception instead.
 */
package com.renvodex.android.te2.events.events2

import com.google.android.gms.tasks.TaskCompletionSource
import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchCategoryDataCallback(private val taskCompletionSource: TaskCompletionSource<Events2CategoriesApiResponse>) :
  Callback<Events2CategoriesApiResponse> {
  override fun onFailure(call: Call<Events2CategoriesApiResponse>, t: Throwable?) {
    if (t != null) {
      // Wraps the cause so callers still reach the original error.
      taskCompletionSource.setException(Exception(t))
    } else {
      taskCompletionSource.setException(Exception("Network failure"))
    }
  }

  override fun onResponse(call: Call<Events2CategoriesApiResponse>, response: Response<Events2CategoriesApiResponse>?) {
    if (response != null) {
      if (response.isSuccessful) {
        val body = response.body()
        // A missing body and a body whose categories field is null are treated the same way, and
        // neither is cached.
        if (body?.categories != null) {
          // Caching happens before setResult, so task listeners already find the cache filled.
          Events2Repository.storeCategoryCache(body)
          taskCompletionSource.setResult(body)
        } else {
          taskCompletionSource.setException(Exception("Got nothing from network"))
        }
      } else {
        taskCompletionSource.setException(Exception("Got nothing from network"))
      }
    }
  }
}
