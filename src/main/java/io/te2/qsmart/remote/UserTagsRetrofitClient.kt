/*
 * Fetches an app user's tags over HTTP with Retrofit. The service is built once per client: an
 * OkHttp client with the given interceptor, and Moshi with a null-safe RFC 3339 Date adapter so
 * JSON nulls stay null.
 */
package io.te2.qsmart.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import io.te2.qsmart.model.UserTagsResponse
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.util.Date

/**
 * The user tags of an app user, from the app server at [baseUrl].
 */
class UserTagsRetrofitClient(baseUrl: String, interceptor: Interceptor) {

    private interface UserTagsService {
        @GET("users/{userId}/tags")
        suspend fun getUserTags(@Path("userId") userId: String): Response<UserTagsResponse>
    }

    /**
     * Retrofit requires baseUrl to end in a slash; the relative tags path is resolved against it.
     */
    private val service: UserTagsService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
        .addConverterFactory(
            MoshiConverterFactory.create(
                Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).build()
            )
        )
        .build()
        .create(UserTagsService::class.java)

    /**
     * Returns the raw Response, so HTTP error statuses do not throw; callers check isSuccessful
     * and a null body. Network failures still throw.
     */
    suspend fun getUserTags(userId: String): Response<UserTagsResponse> = service.getUserTags(userId)
}
