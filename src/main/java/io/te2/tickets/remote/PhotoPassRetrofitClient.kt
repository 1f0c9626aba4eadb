/*
 * Builds one Retrofit service per instance against the photo-pass base URL and exposes its two
 * calls unchanged. Both return the raw Response, so callers check the status and the body
 * themselves.
 */
package io.te2.tickets.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.te2.tickets.TicketsConfig
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The pass photo server at [TicketsConfig.photoPassBaseUrl]: one photo per pass holder. */
class PhotoPassRetrofitClient(ticketsConfig: TicketsConfig) {

    private interface PhotoPassService {
        @GET("photos/{userId}")
        suspend fun getPhotoPass(@Path("userId") userId: String): Response<PhotoPassResponse>

        /**
         * Multipart upload: the image part is sent as it is, so the caller sets its part name and
         * content type.
         */
        @Multipart
        @POST("photos/{userId}")
        suspend fun uploadPhotoPass(@Path("userId") userId: String, @Part image: MultipartBody.Part): Response<PhotoPassResponse>
    }

    /**
     * Moshi with KotlinJsonAdapterFactory reads PhotoPassResponse by reflection. Retrofit requires
     * the base URL to end in a slash.
     */
    private val service: PhotoPassService = Retrofit.Builder()
        .baseUrl(ticketsConfig.photoPassBaseUrl)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()
        .create(PhotoPassService::class.java)

    suspend fun getPhotoPass(userId: String) = service.getPhotoPass(userId)

    suspend fun uploadPhotoPass(userId: String, image: MultipartBody.Part) = service.uploadPhotoPass(userId, image)
}
