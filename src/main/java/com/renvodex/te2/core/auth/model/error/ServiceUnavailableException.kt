/*
 * A plain Exception subclass; its message may be null.
 */
package com.renvodex.te2.core.auth.model.error

class ServiceUnavailableException(message: String? = null) : Exception(message)
