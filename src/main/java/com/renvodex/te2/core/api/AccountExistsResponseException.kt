/*
 * Exception for an API response that reports an already existing account; it adds no behaviour to
 * its parent.
 */
package com.renvodex.te2.core.api

class AccountExistsResponseException(message: String?) : GeneralResponseException(message)
