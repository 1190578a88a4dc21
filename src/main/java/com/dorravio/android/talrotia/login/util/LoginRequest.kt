package com.dorravio.android.talrotia.login.util

/**
 * Represents the different types of login requests that the app supports.
 */
enum class LoginRequest {
    /** Login using a password */
    PasswordLogin,
    /** Login using biometric authentication */
    BiometricLogin,
    /** Login using a passkey */
    PasskeyLogin
}
