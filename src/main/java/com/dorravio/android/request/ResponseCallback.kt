/*
 * Callback contract that delivers either a nullable response or a failure.
 */
package com.dorravio.android.request

interface ResponseCallback<T> {
    fun onResponse(response: T?)
    fun onFailure(t: Throwable)
}
