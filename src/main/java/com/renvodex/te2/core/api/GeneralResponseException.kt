/*
 * Open base for API exceptions; message and cause both default to null.
 */
package com.renvodex.te2.core.api

open class GeneralResponseException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
