/*
 * Decides whether passkey login is possible and stores passkey tokens. Capability checks go from
 * the device lock through BiometricManager to a PasskeyAvailability. Registration lookups and
 * token fetch, save and revoke go to one shared PasskeyManager. init must run before any method
 * that uses that manager, or the lateinit field throws UninitializedPropertyAccessException.
 */
package app.passkey2

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import passkey.PasskeyManager

object PasskeyFacade {
    private lateinit var passkeyManager : PasskeyManager

    fun init(context: Context) {
        passkeyManager = PasskeyManager(context)
    }

    /**
     * True only when login is allowed and no passkey exists for username; && short-circuits, so
     * the manager is not consulted when login is not allowed.
     */
    @JvmStatic
    fun shouldPromptForPasskeyAuthenticationRegistration(context: Context, username: String) : Boolean {
        return isAllowPasskeyLogin(context) && isPasskeyLoginRegistered(username).not()
    }

    fun isAllowPasskeyLogin(context: Context) : Boolean {
        // Login is also allowed without passkey capability when BiometricLoginManager reports any
        // account biometric lock.
        return isPasskeyFeatureAvailable(context) || BiometricLoginManager.isAnyAccountBiometricLockExist()
    }

    fun isPasskeyFeatureAvailable(context: Context) : Boolean {
        return getPasskeyAvailability(context) == PasskeyAvailability.Available
    }

    private fun getPasskeyAvailability(context: Context) : PasskeyAvailability {
        // Checked first, so an unsecured device reports DeviceNotSecure whatever its biometric
        // state.
        if (!isDeviceSecure(context)) {
            return PasskeyAvailability.DeviceNotSecure
        }

        val biometricStatus = checkBiometricStatus(context)
        return if (biometricStatus != BiometricManager.BIOMETRIC_SUCCESS) {
            PasskeyAvailability.AuthenticatorUnavailable(biometricStatus)
        } else {
            PasskeyAvailability.Available
        }
    }

    private fun isDeviceSecure(context: Context) : Boolean {
        // If the service is not a KeyguardManager, the cast gives null and == true turns that into
        // false.
        return (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isDeviceSecure == true
    }

    /**
     * Returns the result of BiometricManager.canAuthenticate for the authenticators supported on this API level.
     */
    private fun checkBiometricStatus(context: Context) : Int {
        val biometricManager = BiometricManager.from(context)
        // From API 30, a device PIN, pattern or password can satisfy canAuthenticate alongside
        // strong biometrics.
        val authenticators = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BIOMETRIC_STRONG or DEVICE_CREDENTIAL
        } else {
            BIOMETRIC_STRONG
        }
        val status = biometricManager.canAuthenticate(authenticators)

        // Below API 30, a secure device lock is accepted when strong biometrics are unavailable
        if (status != BiometricManager.BIOMETRIC_SUCCESS && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && isDeviceSecure(context)) {
            return BiometricManager.BIOMETRIC_SUCCESS
        }

        return status
    }

    /**
     * return true if a passkey is registered for the user
     */
    fun isPasskeyLoginRegistered(username: String) : Boolean {
        return passkeyManager.isPasskeyRegistered(username)
    }

    fun getPasskeyToken(username: String) : String? {
        return passkeyManager.getPasskeyToken(username)
    }

    @Throws(Exception::class)
    fun savePasskeyToken(username: String, passkeyToken: String) {
        passkeyManager.savePasskeyToken(username, passkeyToken)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun revokePasskeyToken(username: String) {
        passkeyManager.revokePasskeyToken(username)
    }
}
