/*
 * An asynchronous result: data, possibly null, with headers, or a failure.
 */
package com.renvodex.android.te2.messages.commerce.webservice

interface DataCallback<T> {
    fun onSuccess(data: T?, headers: Map<String, String>)
    fun onFailure(throwable: Throwable)
}
