/*
 * Models biometric request failures as a sealed hierarchy, so callers can match each case
 * exhaustively; each subclass builds the exception message from its own arguments.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

sealed class BiometricRequestException(override val message: String): Exception(message) {
    class BiometricRequestNetworkError(val errorMessage: String): BiometricRequestException(errorMessage)
    class BiometricRequestServiceUserNotFound(username: String) : BiometricRequestException("ServiceUser(${username})not found")
    class BiometricRequestResponseParsingFailed() : BiometricRequestException("Error Parsing response object")
    /**
     * Only the message keeps returnCode, which is not stored as a property; errorCode,
     * errorMessage and displayMessage stay readable as fields.
     */
    class BiometricRequestResponseInvalid(returnCode: String, val errorCode: String, val errorMessage: String, val displayMessage: String) : BiometricRequestException("Response returnCode != RTN00000 (${returnCode})")
}
