/*
 * Contract for a decoded API reply: its return, error and display codes and messages, any of which
 * may be absent.
 */
package com.dorravio.android.request

interface ApiResponse {
    val _returnCode: String?
    fun getReturnCode(): String?
    val _returnMessage: String?

    val _errorCode: String?
    val _errorMessage: String?

    val _displayMessage: String?
    val _statusCode: String?
}
