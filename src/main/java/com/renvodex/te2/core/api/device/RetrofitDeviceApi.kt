/*
 * Registers this installation with one PUT of the whole record; the reply's body is discarded.
 */
package com.renvodex.te2.core.api.device

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

interface RetrofitDeviceApi {
    @PUT("devices")
    suspend fun putDeviceInformation(@Body deviceInformation: DeviceInformation): Response<Unit>
}
