/*
 * Defines the closed set of failures that the biometric flow reports, each with a fixed message.
 * errorCode and errorMessage default to null. BiometricAuthenticator fills them with the prompt's
 * code and text for lockout and general authentication errors, while attempt, encryption and
 * decryption failures carry neither.
 */
package com.talrotia.library.biometric

sealed class BiometricAuthenticationException(override val message: String) : Exception(message) {
    abstract var errorCode: Int?
    abstract var errorMessage: String?

    class BiometricEncryptionFailed(override var errorCode: Int? = null, override var errorMessage: String? = null) : BiometricAuthenticationException("Biometric Encryption failed")
    class BiometricDecryptionFailed(override var errorCode: Int? = null, override var errorMessage: String? = null) : BiometricAuthenticationException("Biometric Decryption failed")
    class BiometricAuthenticationFailed(override var errorCode: Int? = null, override var errorMessage: String? = null) : BiometricAuthenticationException("Authentication failed")
    class BiometricAuthenticationAttemptFailed(override var errorCode: Int? = null, override var errorMessage: String? = null) : BiometricAuthenticationException("Authentication attempt failed")
    class BiometricLockoutFailed(override var errorCode: Int? = null, override var errorMessage: String? = null) : BiometricAuthenticationException("Device Biometric lockout failed")
}
