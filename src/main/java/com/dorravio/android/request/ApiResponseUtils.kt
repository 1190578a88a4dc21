/*
 * Null-tolerant helpers that read an ApiResponse. Missing codes and messages come back as empty
 * strings. Error and display messages are URL-decoded before they are returned.
 */
package com.dorravio.android.request

import com.dorravio.android.talrotia.util.urlDecode

object ApiResponseUtils {
    /**
     * Success is an exact match on the code returned by getReturnCode(), not _returnCode. A null
     * code counts as failure.
     */
    fun isSuccess(response: ApiResponse) = response.getReturnCode() == "RTN00000"

    fun getReturnCodeOrEmpty(response: ApiResponse) = response._returnCode.orEmpty()
    fun getReturnMessageOrEmpty(response: ApiResponse) = response._returnMessage.orEmpty()

    fun getStatusCodeOrEmpty(response: ApiResponse) = response._statusCode.orEmpty()

    fun getErrorCode(response: ApiResponse) = response._errorCode.orEmpty()

    /**
     * A null message yields "" without calling urlDecode. Only a present value is decoded.
     */
    fun getDecodedErrorMessage(response: ApiResponse) = response._errorMessage?.let {
        it.urlDecode()
    } ?: ""

    fun getDecodedDisplayMessage(response: ApiResponse) = response._displayMessage?.let {
        it.urlDecode()
    } ?: ""
}
