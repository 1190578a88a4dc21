/*
 * Runs a biometric decryption prompt for one username. On success, the token it yields is sent
 * with session, device and root-check data in a biometric login request. Prompt callbacks run on
 * the activity's main executor. Failures are sorted by type, and some of them lock or revoke
 * stored biometric state before the listener hears of them. One listener takes both outcomes: the
 * server result of the login request, or the local prompt failure.
 */
package app.biometric

import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.network.ResultCallback
import biometric.BiometricRequests
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.util.DeviceInfo
import com.talrotia.library.android.util.RootCheckUtil
import com.talrotia.library.biometric.BiometricAuthHelper
import com.talrotia.library.biometric.BiometricAuthenticationException

object BiometricLoginUtil {
    @JvmStatic
    fun startBiometricLogin(
        activity: FragmentActivity,
        username: String,
        requestListener: BiometricLoginListener,
        sessionId: String?,
        serviceUserId: String?,
        language: String?,
        timeString: String?,
        ipAddress: String?,
        versionName: String
    ) {
        BiometricLoginManager.startBiometricDecryption(
            activity,
            ContextCompat.getMainExecutor(activity),
            username,
            BiometricAuthHelper.BiometricPromptInfo(
                title = activity.getString(R.string.system_biometric_prompt_biometric_login_title),
                negativeButtonText = activity.getString(R.string.system_biometric_prompt_negative_button),
                description = activity.getString(R.string.system_biometric_prompt_biometric_login_description),
            ),
            object : BiometricAuthHelper.AuthenticationListener {
                override fun onAuthenticationFailed(throwable: Throwable) {
                    // When takes the first matching branch, so the specific exception cases must
                    // stay above the general BiometricAuthenticationException case, or that case
                    // would handle them instead. A single failed attempt calls nothing, so the
                    // listener is not told of it.
                    when (throwable) {
                        is BiometricAuthenticationException.BiometricAuthenticationAttemptFailed -> {
                            // Do nothing
                        }
                        is BiometricAuthenticationException.BiometricLockoutFailed -> {
                            // Lock biometric login after a biometric lockout
                            BiometricLoginManager.lockAccountsBiometricLogin { }
                            // The lock call is given an empty callback, so its completion is
                            // ignored, and the listener is told of the lockout right after the
                            // call.
                            requestListener.onBiometricAuthenticationFailed(throwable)
                        }
                        is BiometricAuthenticationException -> {
                            requestListener.onBiometricAuthenticationFailed(throwable)
                        }
                        is KeyPermanentlyInvalidatedException -> {
                            // KeyPermanentlyInvalidatedException is the keystore's signal that the
                            // key can no longer be used, as after a change in enrolled biometrics,
                            // so stored biometric login is revoked before the failure is reported.
                            BiometricLoginManager.revokeBiometricOnBiometricKeyChanged()
                            requestListener.onBiometricAuthenticationFailed(throwable)
                        }
                        else -> {
                            // Any other throwable is rewrapped as a plain Exception that carries
                            // only the localized message, so the listener sees neither the
                            // original type nor its cause.
                            requestListener.onBiometricAuthenticationFailed(Exception(throwable.localizedMessage))
                        }
                    }
                }

                // The encrypted token from the prompt is what goes to the server. The device UUID
                // and root check are read at this moment, not when the prompt was started.
                override fun onAuthenticationSucceeded(encryptedBiometricToken: String) {
                    BiometricRequests.requestBiometricLogin(
                        context = activity,
                        requestListener = requestListener,
                        loginToken = sessionId,
                        serviceUserId = serviceUserId,
                        biometricToken = encryptedBiometricToken,
                        language = language,
                        deviceToken = DeviceInfo.getDeviceSecureUUID(activity),
                        isRooted = RootCheckUtil.isDeviceRooted(),
                        timestamp = timeString,
                        ipAddress = ipAddress,
                        versionName = versionName,
                    )
                }
            },
        )
    }

    /**
     * Extending ResultCallback<String> lets one object receive the login response from
     * requestBiometricLogin and also local prompt failures through
     * onBiometricAuthenticationFailed.
     */
    interface BiometricLoginListener : ResultCallback<String> {
        fun onBiometricAuthenticationFailed(throwable: Throwable)
    }
}
