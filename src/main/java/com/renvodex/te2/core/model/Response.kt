/*
 * Result holder: Success carries the data, and Error carries the exception.
 */
package com.renvodex.te2.core.model

sealed class Response<T> {
    data class Success<T>(val data: T) : Response<T>()
    data class Error<T>(val exception: Exception) : Response<T>()
}
