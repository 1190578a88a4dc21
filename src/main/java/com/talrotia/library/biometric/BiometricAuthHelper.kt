/*
 * Wraps AndroidX BiometricPrompt so that a strong-biometric check unlocks a keystore cipher. The
 * unlocked cipher either encrypts a text and stores the result per username with its IV, or
 * decrypts the stored token for a username. Both public prompt methods build a cipher from
 * KeystoreCipherHelper and hand it to authenticateWithCrypto, which checks availability and shows
 * the prompt. Each prompt's callback turns the outcome into AuthenticationListener calls carrying
 * typed exceptions. For a given user, encryption has to run first, because decryption reads the
 * token and IV that the encrypt path saved through BiometricUserManager. Exceptions thrown while
 * setting up the prompt are caught and reported to the listener instead of propagating.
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
import biometric.BiometricUserManager
import app.security.crypto.KeystoreCipherHelper
import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricAuthHelper(
    private val cryptoManager: KeystoreCipherHelper,
    private val biometricUserManager: BiometricUserManager,
) {
    /**
     * Caller-supplied prompt text; a null or empty description is left off the prompt entirely.
     */
    data class BiometricPromptInfo(
        val title: String,
        val negativeButtonText: String,
        val description: String?,
    )

    /**
     * Results and every kind of failure reach the caller only through these two methods; failures
     * arrive as BiometricAuthenticationException subclasses or as whatever throwable setup raised.
     */
    interface AuthenticationListener {
        fun onAuthenticationSucceeded(result: String)
        fun onAuthenticationFailed(t: Throwable)
    }

    abstract class AuthenticationListenerAdapter : AuthenticationListener

    /**
     * Only BIOMETRIC_STRONG is allowed because the prompt is used with a CryptoObject. Since
     * device credentials are not allowed, the builder requires the negative button text.
     */
    private fun createPromptInfo(
        biometricPromptInfo: BiometricPromptInfo,
    ): BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder().apply {
        setTitle(biometricPromptInfo.title)
        setNegativeButtonText(biometricPromptInfo.negativeButtonText)
        val descriptionString = biometricPromptInfo.description
        if (descriptionString != null && descriptionString.isNotEmpty()) {
            setDescription(descriptionString)
        }
        setAllowedAuthenticators(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        )
    }.build()

    /**
     * Groups the temporary and permanent lockout codes so that both map to BiometricLockoutFailed,
     * while every other error code maps to BiometricAuthenticationFailed.
     */
    private fun isLockoutError(errorCode: Int): Boolean {
        return BiometricPrompt.ERROR_LOCKOUT == errorCode ||
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT == errorCode
    }

    private fun authenticateWithCrypto(
        activity: FragmentActivity,
        executor: Executor,
        biometricPromptInfo: BiometricPromptInfo,
        cipher: Cipher,
        authenticationCallback: BiometricPrompt.AuthenticationCallback
    ) {
        // This generic exception is not caught here; the public callers' runCatching turns it into
        // an onAuthenticationFailed call, and no prompt is shown.
        if (!checkBiometricFeatureAvailable(activity)) throw Exception("BiometricFeature not available")

        // Wrapping the cipher ties it to this authentication, and the callbacks read it back from
        // the result.
        val cryptoObject = cipher.let { BiometricPrompt.CryptoObject(it) }
        val biometricPrompt = BiometricPrompt(activity, executor, authenticationCallback)

        biometricPrompt.authenticate(createPromptInfo(biometricPromptInfo), cryptoObject)
    }

    /**
     * Only BIOMETRIC_SUCCESS counts as available; any other status, such as missing hardware or no
     * enrolment, gives false, and so does any exception thrown by BiometricManager.
     */
    fun checkBiometricFeatureAvailable(context: Context): Boolean {
        return runCatching {
            BiometricManager.from(context).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG,
            ) == BiometricManager.BIOMETRIC_SUCCESS
        }.getOrNull() ?: false
    }

    fun promptBiometricDecryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricPromptInfo,
        callback: AuthenticationListener?,
    ) {
        // The token and IV are read before the prompt appears, so a failed lookup reaches
        // onFailure without showing any UI.
        runCatching {
            val userToken =
                biometricUserManager.getUserToken(username)
            val userIV =
                cryptoManager.decodeCryptoIV(biometricUserManager.getUserIV(username))

            // The decrypt cipher uses the same key name as encryption and the IV that was saved
            // with the token, so it can reverse that encryption.
            authenticateWithCrypto(
                activity,
                executor,
                biometricPromptInfo,
                cipher = cryptoManager.getDecryptCipher(
                    BIOMETRIC_FIELD_TITLE,
                    userIV,
                ),
                authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult
                    ) {
                        super.onAuthenticationSucceeded(result)
                        val authenticationType = result.authenticationType
                        // Takes the cipher from the authentication result, which is the instance
                        // the prompt unlocked, rather than the one built before prompting.
                        val cipher = result.cryptoObject?.cipher

                        cryptoManager.decryptResult(userToken, cipher) { result ->
                            handleDecryptResult(callback, result)
                        }
                    }

                    // One unrecognised attempt; the prompt stays open, so this can fire several
                    // times before a success or an error.
                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        callback?.onAuthenticationFailed(BiometricAuthenticationAttemptFailed())
                    }

                    // An error ends the prompt, whether from lockout, cancellation or the negative
                    // button, and the error code and message are passed on.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        callback?.onAuthenticationFailed(
                            if (isLockoutError(errorCode)) BiometricLockoutFailed(
                                errorCode,
                                errString.toString()
                            ) else BiometricAuthenticationFailed(errorCode, errString.toString())
                        )
                    }

                    // A null or empty plaintext is reported as BiometricDecryptionFailed; anything
                    // else goes to the listener as the decrypted result.
                    private fun handleDecryptResult(
                        callback: AuthenticationListener?,
                        result: String?
                    ) {
                        (if (result.isNullOrEmpty()) callback?.onAuthenticationFailed(
                            BiometricDecryptionFailed()
                        )
                        else callback?.onAuthenticationSucceeded(result));
                    }
                },
            )
        }.onFailure {
            callback?.onAuthenticationFailed(it)
        }
    }

    fun promptBiometricEncryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricPromptInfo,
        textToBeEncrypted: String,
        callback: AuthenticationListener?,
    ) {
        runCatching {
            authenticateWithCrypto(
                activity,
                executor,
                biometricPromptInfo,
                cipher = cryptoManager.getEncryptCipher(BIOMETRIC_FIELD_TITLE),
                authenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        val authenticationType = result.authenticationType
                        // The IV comes from the authenticated cipher and is encoded so it can be
                        // stored next to the ciphertext for the later decryption.
                        val iv = cryptoManager.encodeCryptoIV(result.cryptoObject?.cipher)
                        val cipher = result.cryptoObject?.cipher
                        cryptoManager.encryptResult(textToBeEncrypted, cipher) { result ->
                            handleEncryptResult(username, iv, callback, result)
                        }
                    }

                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        callback?.onAuthenticationFailed(
                            if (isLockoutError(errorCode)) BiometricLockoutFailed(
                                errorCode,
                                errString.toString()
                            ) else BiometricAuthenticationFailed(errorCode, errString.toString())
                        )
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        callback?.onAuthenticationFailed(BiometricAuthenticationAttemptFailed())
                    }

                    private fun handleEncryptResult(
                        username: String,
                        iv: String,
                        callback: AuthenticationListener?,
                        result: String?
                    ) {
                        // An empty or null ciphertext is reported as BiometricEncryptionFailed,
                        // and nothing is saved for the user.
                        if (result.isNullOrEmpty())
                            callback?.onAuthenticationFailed(BiometricEncryptionFailed())
                        else {
                            // The user is saved before the listener is notified, so the token and
                            // IV already exist if the listener starts decryption straight away;
                            // the listener receives the ciphertext, not the plain text.
                            biometricUserManager.saveUser(username, result, iv)
                            callback?.onAuthenticationSucceeded(result)
                        }
                    }
                },
            )
        }.onFailure {
            callback?.onAuthenticationFailed(it)
        }
    }

    companion object {
        /**
         * Key name passed to both cipher factories; encryption and decryption have to use the same
         * name for a saved token to stay readable.
         */
        private const val BIOMETRIC_FIELD_TITLE = "biometric_login_field"
    }
}
