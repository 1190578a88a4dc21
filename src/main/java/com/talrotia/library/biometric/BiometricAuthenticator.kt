/*
 * Runs BiometricPrompt sessions that bind a keystore cipher to strong biometric authentication,
 * either to encrypt a text and store it per username or to decrypt that stored token later.
 * Encryption must come first for a username: its success path saves the ciphertext and the
 * cipher's IV in UserStore, and decryption reads both back to rebuild the cipher. Any exception
 * thrown while preparing a prompt is reported through AuthCallback instead of propagating.
 */
package com.talrotia.library.biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.talrotia.library.biometric.BiometricAuthenticationException.BiometricAuthenticationAttemptFailed
import com.talrotia.library.biometric.BiometricAuthenticationException.BiometricAuthenticationFailed
import com.talrotia.library.biometric.BiometricAuthenticationException.BiometricDecryptionFailed
import com.talrotia.library.biometric.BiometricAuthenticationException.BiometricEncryptionFailed
import com.talrotia.library.biometric.BiometricAuthenticationException.BiometricLockoutFailed
import app.security.crypto.KeystoreCipherHelper
import app.security.crypto.UserStore
import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricAuthenticator(
    private val cryptoManager: KeystoreCipherHelper,
    private val biometricUserManager: UserStore
) {
    /**
     * Result sink for callers: success carries the decrypted text or the new ciphertext token, and
     * failure carries a BiometricAuthenticationException or any exception raised during prompt
     * setup.
     */
    interface AuthCallback {
        fun onAuthenticationSucceeded(result: String)
        fun onAuthenticationFailed(exception: Throwable?)
    }


    data class BiometricPromptInfo(val title: String, val negativeButtonText: String, val description: String?)

    private fun buildPromptInfo(promptInfo: BiometricPromptInfo): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .apply {
                setTitle(promptInfo.title)
                setNegativeButtonText(promptInfo.negativeButtonText)
                // A null or empty description leaves the prompt without one.
                promptInfo.description.orEmpty().let { description ->
                    if (description.isNotEmpty()) {
                        setDescription(promptInfo.description)
                    }
                }
                // Only strong biometrics are allowed; with no device-credential fallback,
                // BiometricPrompt requires the negative button text set above.
                setAllowedAuthenticators(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG
                )
            }
            .build()
    }

    /**
     * Both temporary and permanent lockout map to BiometricLockoutFailed in the prompt callbacks.
     */
    fun isLockoutError(errorCode: Int): Boolean {
        return errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT
    }

    private fun authenticateWithPrompt(
        activity: FragmentActivity,
        executor: Executor,
        promptInfo: BiometricPromptInfo,
        cipher: Cipher,
        callback: BiometricPrompt.AuthenticationCallback
    ) {
        // Checked on every prompt; the thrown exception is caught by the public callers and passed
        // to AuthCallback.
        if (!checkBiometricFeatureAvailable(activity)) {
            throw Exception("BiometricFeature not available")
        }
        // Wrapping the cipher in a CryptoObject makes the prompt hand it back in the success
        // result, where the callbacks use it.
        BiometricPrompt(activity, executor, callback).authenticate(
            buildPromptInfo(promptInfo),
            BiometricPrompt.CryptoObject(cipher)
        )
    }

    fun checkBiometricFeatureAvailable(context: Context): Boolean {
        // Any exception from BiometricManager counts as unavailable, and so does every status
        // other than BIOMETRIC_SUCCESS, such as having no enrolled biometrics.
        return runCatching {
            BiometricManager.from(context).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            ) == BiometricManager.BIOMETRIC_SUCCESS
        }.getOrElse {
            false
        }
    }

    fun promptBiometricDecryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricPromptInfo,
        callback: AuthCallback?
    ) {
        runCatching {
            // Token and IV are read before the prompt appears; the decrypt cipher needs the IV
            // that was saved with the token at encryption time.
            val cipherToken = biometricUserManager.getUserToken(username)
            val cryptoIV = biometricUserManager.getUserIV(username).let {
                cryptoManager.decodeCryptoIV(it)
            }
            val decryptCipher = cryptoManager.getDecryptCipher(CIPHER_ALIAS, cryptoIV)
            authenticateWithPrompt(
                activity,
                executor,
                biometricPromptInfo,
                decryptCipher,
                DecryptionAuthCallback(
                    callback, this,
                    cipherToken
                )
            )
        }.onFailure {
            // Reached when anything during prompt setup throws, including missing biometric
            // support; no prompt callback fires in that case.
            callback?.onAuthenticationFailed(it)
        }
    }

    fun promptBiometricEncryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricPromptInfo,
        textToBeEncrypted: String,
        callback: AuthCallback?
    ) {
        runCatching {
            val encryptCipher = cryptoManager.getEncryptCipher(CIPHER_ALIAS)
            authenticateWithPrompt(
                activity,
                executor,
                biometricPromptInfo,
                encryptCipher,
                EncryptionAuthCallback(callback, this@BiometricAuthenticator, textToBeEncrypted, username)
            )
        }.onFailure {
            callback?.onAuthenticationFailed(it)
        }
    }

    abstract class BaseAuthCallback : AuthCallback

    companion object {
        // Keystore alias of the key used for the biometric login field
        private const val CIPHER_ALIAS = "biometric_login_field"
    }

    /**
     * Prompt callback for decryption: it holds the stored token until the authenticated cipher
     * arrives, then forwards the plain text or a failure.
     */
    class DecryptionAuthCallback internal constructor(
        private val callback: AuthCallback?,
        private val authenticator: BiometricAuthenticator,
        private val userToken: String?
    ) : BiometricPrompt.AuthenticationCallback() {
        /**
         * Terminal prompt errors, such as cancellation or the negative button, end the session;
         * lockout codes become BiometricLockoutFailed, and all others become
         * BiometricAuthenticationFailed, both carrying the code and message.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            callback?.onAuthenticationFailed(
                if (authenticator.isLockoutError(errorCode)) {
                    BiometricLockoutFailed(errorCode, errString.toString())
                } else {
                    BiometricAuthenticationFailed(errorCode, errString.toString())
                }
            )
        }

        /**
         * A single unrecognized biometric; the prompt stays open, so the caller may get several of
         * these before a final success or error.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            callback?.onAuthenticationFailed(BiometricAuthenticationAttemptFailed())
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            result.authenticationType
            // The stored token is decrypted with the cipher from the authenticated result, and the
            // outcome arrives through the lambda.
            authenticator.cryptoManager.decryptResult(
                userToken,
                result.cryptoObject?.cipher
            ) { decryptedTxt -> handleDecryptResult(callback, decryptedTxt) }
        }

        private fun handleDecryptResult(
            callback: AuthCallback?,
            decryptedTxt: String?
        ) {
            // A null or empty plain text counts as BiometricDecryptionFailed, so success never
            // delivers an empty string.
            decryptedTxt.takeIf { it.isNullOrEmpty().not() }?.let {
                callback?.onAuthenticationSucceeded(it)
            } ?: callback?.onAuthenticationFailed(BiometricDecryptionFailed())
        }
    }

    /**
     * Prompt callback for encryption: it encrypts the given text with the authenticated cipher and
     * stores the result under the username.
     */
    class EncryptionAuthCallback internal constructor(
        private val callback: AuthCallback?,
        private val authenticator: BiometricAuthenticator,
        private val textToBeEncrypted: String,
        private val username: String
    ) : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            callback?.onAuthenticationFailed(
                if (authenticator.isLockoutError(errorCode)) {
                    BiometricLockoutFailed(errorCode, errString.toString())
                } else {
                    BiometricAuthenticationFailed(errorCode, errString.toString())
                }
            )
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            callback?.onAuthenticationFailed(BiometricAuthenticationAttemptFailed())
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            result.authenticationType
            // The IV is taken from the authenticated cipher before encrypting and is saved with
            // the token, so decryption can rebuild a matching cipher.
            authenticator.cryptoManager.encodeCryptoIV(result.cryptoObject?.cipher)
                .let { iv ->
                    authenticator.cryptoManager.encryptResult(
                        textToBeEncrypted,
                        result.cryptoObject?.cipher,

                    ) { encryptedTxt -> handleEncryptResult(username, iv, callback, encryptedTxt) }
                }
        }

        private fun handleEncryptResult(
            username: String,
            iv: String,
            callback: AuthCallback?,
            encryptedTxt: String?
        ) {
            // Only a non-empty token is saved, and saveUser runs before onAuthenticationSucceeded,
            // so the stored token and IV exist by the time the caller hears of success.
            encryptedTxt
                .takeIf { !it.isNullOrEmpty() }
                ?.let { token ->
                    authenticator.biometricUserManager.saveUser(username, token, iv)
                    callback?.onAuthenticationSucceeded(token)
                } ?: callback?.onAuthenticationFailed(BiometricEncryptionFailed())
        }
    }
}
