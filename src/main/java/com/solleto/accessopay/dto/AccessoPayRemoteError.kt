/*
 * Unchecked exception carrying a remote error code and message. The second constructor fills both
 * from a Ktor response status.
 */
package com.solleto.accessopay.dto

import io.ktor.client.features.ResponseException

data class AccessoPayRemoteError(
    val errorCode: Int,
    val errorMsg: String,
    val exception: Exception? = null
) : RuntimeException() {

    constructor(re: ResponseException) : this(
        re.response.status.value,
        re.response.status.description,
        re
    )
}
