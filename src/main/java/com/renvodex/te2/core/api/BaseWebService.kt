/*
 * Base for web service wrappers that turn failed HTTP responses and transport failures into
 * exceptions. Response codes 500 and 503 map to dedicated exceptions. For any other code, the
 * error body is parsed as JSON into ApiError and passed to an overridable hook. Separate
 * overridable hooks handle an unparsable body and a missing one. Subclasses supply the typed API
 * object through the constructor.
 */
package com.renvodex.te2.core.api

import com.google.gson.Gson
import com.renvodex.te2.core.auth.model.error.InternalServerErrorException
import com.renvodex.te2.core.auth.model.error.ServiceUnavailableException

import java.net.SocketTimeoutException

import okhttp3.ResponseBody

abstract class BaseWebService<R>(protected val retrofitApi: R) {

    companion object {
        const val GENERAL_EXCEPTION_MESSAGE = "Oops, something went wrong!"

        private val gsonInstance = Gson()
    }

    protected fun createOnResponseErrorThrowable(responseCode: Int, body: ResponseBody?): Exception {
        return when (responseCode) {
            500 -> InternalServerErrorException()
            503 -> ServiceUnavailableException()
            else -> {
                parseApiErrorForThrowable(body)
            }
        }
    }

    private fun parseApiErrorForThrowable(response: ResponseBody?): Exception {
        return response?.let { errorBody ->
            try {
                // string() consumes the body. An exception from reading it or from Gson goes to
                // onFailedToParseResponseError.
                val apiError = gsonInstance.fromJson(errorBody.string(), ApiError::class.java)
                onParsedResponseErrorSuccess(apiError)
            } catch (e: Exception) {
                e.printStackTrace()
                onFailedToParseResponseError(e)
            }
        } ?: onEmptyResponseErrorBody()
    }

    protected open fun onParsedResponseErrorSuccess(apiError: ApiError): Exception {
        apiError.apply {
            val message = message
            return when {
                // Only a 400 with this error type becomes AccountExistsResponseException, keeping
                // the message even if it is null. Everything else gets the generic message when
                // none is given.
                status == 400 && errorType == "PRE_EXISTENT_ACCOUNT" -> {
                    AccountExistsResponseException(message)
                }
                else -> GeneralResponseException(message ?: GENERAL_EXCEPTION_MESSAGE)
            }
        }
    }

    protected open fun onFailedToParseResponseError(e: Exception): Exception {
        return GeneralResponseException(GENERAL_EXCEPTION_MESSAGE, e)
    }

    protected open fun onEmptyResponseErrorBody(): Exception {
        return GeneralResponseException(GENERAL_EXCEPTION_MESSAGE)
    }

    /**
     * A socket timeout is returned as is, so its type survives. Every other failure is wrapped
     * with the generic message and kept as the cause.
     */
    protected fun createOnFailureThrowable(throwable: Throwable): Exception {
        return when (throwable) {
            is SocketTimeoutException -> throwable
            else -> GeneralResponseException(GENERAL_EXCEPTION_MESSAGE, throwable)
        }
    }
}
