/*
 * Extends Exception with only an optional message.
 */
package com.renvodex.te2.core.auth.model.error

class InternalServerErrorException(message: String? = null) : Exception(message)
