/*
 * Response exception that carries both a message and an underlying cause; it has no behaviour of
 * its own.
 */
package com.renvodex.te2.core.api

class ApiTranslationException(message: String?, cause: Throwable?) : GeneralResponseException(message, cause)
