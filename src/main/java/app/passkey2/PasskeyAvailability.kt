/*
 * Passkey capability result; AuthenticatorUnavailable keeps the failing BiometricManager status
 * code.
 */
package app.passkey2

sealed interface PasskeyAvailability {
    data object Available : PasskeyAvailability
    data object DeviceNotSecure : PasskeyAvailability
    data class AuthenticatorUnavailable(val biometricStatus: Int) : PasskeyAvailability
}
