/*
 * Gives each passkey request failure its own exception type, carrying a fixed code and a message.
 * Callers can match on the sealed subclasses, or read code and message for reporting.
 */
package com.dorravio.android.talrotia.impl.passkey_impl

/**
 * Each subclass has a fixed code, and the codes shown are all distinct. The first letters group
 * codes by stage: B biometric, T service user, J JWT token, R registration, S DorsaDex, L login.
 */
sealed class PasskeyRequestException(val code: String, override val message: String?) : Exception(message) {
    /**
     * The caller's text, which may be null, becomes the exception message.
     */
    class PasskeyDeviceNoBiometricRegisteredFailure(val errorMessage: String?) :
        PasskeyRequestException("PB0001", errorMessage)

    /**
     * The message embeds the username; for example, "abc" gives "ServiceUser(abc) not found".
     */
    class PasskeyRegistrationServiceUserNotFound(username: String) :
        PasskeyRequestException("PT0001", "ServiceUser($username) not found")

    class PasskeyRequestJwtTokenNetworkError(val errorMessage: String?) :
        PasskeyRequestException("PJ0001", errorMessage)

    /**
     * returnCode appears only in the message; for example, "RTN00009" gives "Response returnCode
     * != RTN00000 (RTN00009)". The other three values stay on the exception for callers.
     */
    class PasskeyRequestJwtTokenResponseInvalid(
        returnCode: String,
        val errorCode: String,
        val errorMessage: String,
        val displayMessage: String,
    ) : PasskeyRequestException("PJ0002", "Response returnCode != RTN00000 ($returnCode)")

    class PasskeyRequestJwtTokenParsingError :
        PasskeyRequestException("PJ0003", "jwt parsing error")

    class PasskeyRequestRegistrationNetworkError(val errorMessage: String?) :
        PasskeyRequestException("PR0001", errorMessage)

    /**
     * Same shape as the JWT response failure, but with the registration code.
     */
    class PasskeyRequestRegistrationResponseInvalid(
        returnCode: String,
        val errorCode: String,
        val errorMessage: String,
        val displayMessage: String,
    ) : PasskeyRequestException("PR0002", "Response returnCode != RTN00000 ($returnCode)")

    class PasskeyRequestRegistrationResponseNoPasskeyToken :
        PasskeyRequestException("PR0003", "No passkeyToken")

    class PasskeyRequestRegistrationSaveTokenError :
        PasskeyRequestException("PR0004", "Save token failed")

    /**
     * Authentication failures carry the caller's text, which may be null, as their message.
     */
    class PasskeyDorsaDexAuthenticationFailure(val errorMessage: String?) :
        PasskeyRequestException("PS0002", errorMessage)

    /**
     * The message states that no request was sent, so this error comes before any network call.
     */
    class PasskeyDorsaDexConfigFailure :
        PasskeyRequestException("PS0001", "URL_DORSADEX_REG or URL_DORSADEX_AUTH is empty. No network request was sent.")

    class PasskeyRequestLoginActivityError :
        PasskeyRequestException("PL0001", "activity issue")

    class PasskeyRequestLoginPasskeyTokenError :
        PasskeyRequestException("PL0002", "passkeyToken not found")

    class PasskeyRequestLoginDorsaDexSessionKeyError :
        PasskeyRequestException("PL0003", "sdk return invalid sessionKey")

    class PasskeyRequestLoginDorsaDexAuthenticationError :
        PasskeyRequestException("PL0004", "sdk return error")
}
