/*
 * Status stays 0 and the strings stay null when the body omits them.
 */
package com.renvodex.te2.core.api

/**
 * The error body the app servers send with a failed request.
 */
class ApiError {
    var message: String? = null
    var status: Int = 0
    var errorType: String? = null
}
