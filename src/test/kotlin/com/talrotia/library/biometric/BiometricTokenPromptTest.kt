/*
 * Runs BiometricAuthHelper against a Robolectric shadow of the framework BiometricPrompt. When the
 * helper opens a prompt, SensorPrompt.authenticate only stores the crypto object, executor and
 * callback. The test then calls succeed or fail to play the sensor's answer on that executor. The
 * helper's work goes through the main executor, so every step idles the main looper before the
 * sensor answers and again after. The session is a single static slot, so one prompt at a time can
 * be pending, and answering with none open throws a NullPointerException.
 */
package com.talrotia.library.biometric

import android.hardware.biometrics.BiometricPrompt as FrameworkPrompt
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.security.crypto.KeystoreCipherHelper
import com.dorravio.android.talrotia.util.BiometricUserStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import android.os.CancellationSignal
import java.util.concurrent.Executor
import android.hardware.biometrics.BiometricManager as FrameworkBiometricManager

/**
 * Biometric login keeps the server's biometric token encrypted by a key-store key that only a strong
 * biometric match unlocks: enabling encrypts it behind the prompt, logging in decrypts it, and a
 * lockout from the sensor is reported as such. The sensor and the Android key store are devices:
 * a prompt stand-in that hands back the cipher it was given (Robolectric's own drops it) and an
 * in-memory key store registered under its provider name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricTokenPromptTest.SensorPrompt::class])
class BiometricTokenPromptTest {

    private lateinit var activity: FragmentActivity
    private lateinit var store: BiometricUserStore
    private lateinit var helper: BiometricAuthHelper
    private val info = BiometricAuthHelper.BiometricPromptInfo("Biometric login", "Cancel", null)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Makes the shadowed framework BiometricManager report that authentication is possible for
        // every test.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(FrameworkBiometricManager::class.java)).setCanAuthenticate(true)
        store = BiometricUserStore(activity)
        // Each test gets a fresh store and helper over the same activity.
        helper = BiometricAuthHelper(KeystoreCipherHelper(), store)
    }

    @Test
    fun tokenIsStoredEncryptedAndComesBackOnLogin() {
        val enabled = Listener()
        // Enabling encrypts "BIO-TOKEN-1" for "demo01". The listener receives the ciphertext only
        // once passPrompt has played a match.
        helper.promptBiometricEncryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, "BIO-TOKEN-1", enabled)
        passPrompt()
        val cipherText = enabled.result!!
        assertNotEquals("BIO-TOKEN-1", cipherText)
        // the store keeps the ciphertext under the upper-cased user name
        assertEquals(cipherText, store.getUserToken("DEMO01"))

        val login = Listener()
        // Decryption opens a new prompt and hands back the plain token after the match.
        helper.promptBiometricDecryption(activity, ContextCompat.getMainExecutor(activity), "DEMO01", info, login)
        passPrompt()
        assertEquals("BIO-TOKEN-1", login.result)
    }

    @Test
    fun loginFindsTheTokenWhenTheNameIsTypedInLowerCase() {
        helper.promptBiometricEncryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, "BIO-TOKEN-1", Listener())
        passPrompt()
        val login = Listener()
        helper.promptBiometricDecryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, login)
        // Idling first lets any lookup failure for the lower-case name reach the listener before
        // the prompt is answered.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, login.error)
        passPrompt()
        assertEquals("BIO-TOKEN-1", login.result)
    }

    @Test
    fun sensorLockoutIsReportedAsLockout() {
        val enabled = Listener()
        helper.promptBiometricEncryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, "BIO-TOKEN-1", enabled)
        shadowOf(Looper.getMainLooper()).idle()
        // The sensor ends the session with the lockout code instead of a match.
        SensorPrompt.fail(FrameworkPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(enabled.error.toString(), enabled.error is BiometricAuthenticationException.BiometricLockoutFailed)
        // A failed enabling leaves nothing stored for the user.
        assertEquals(null, store.getUserToken("DEMO01"))
    }

    /**
     * The first idle lets the helper reach authenticate, so a session exists. The second idle runs
     * the callback that succeed posted.
     */
    private fun passPrompt() {
        shadowOf(Looper.getMainLooper()).idle()
        SensorPrompt.succeed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Records the last result or error handed back, so tests can assert on either after idling.
     */
    private class Listener : BiometricAuthHelper.AuthenticationListener {
        var result: String? = null
        var error: Throwable? = null
        override fun onAuthenticationSucceeded(result: String) { this.result = result }
        override fun onAuthenticationFailed(t: Throwable) { error = t }
    }

    /** The fingerprint sensor: a match unlocks the cipher the prompt was opened with. */
    @Implements(FrameworkPrompt::class)
    class SensorPrompt {
        @Implementation
        protected fun authenticate(
            crypto: FrameworkPrompt.CryptoObject?,
            cancel: CancellationSignal,
            executor: Executor,
            callback: FrameworkPrompt.AuthenticationCallback,
        ) {
            // Holds the latest call's arguments; nothing is called back until the test answers.
            session = Triple(crypto, executor, callback)
        }

        companion object {
            private var session: Triple<FrameworkPrompt.CryptoObject?, Executor, FrameworkPrompt.AuthenticationCallback>? = null

            fun succeed() {
                // Clearing the slot before dispatch means a second answer without a new prompt
                // fails at once.
                val (crypto, executor, callback) = session!!
                session = null
                executor.execute {
                    // The result carries the same crypto object the helper opened the prompt with,
                    // so its initialised cipher comes back unlocked.
                    callback.onAuthenticationSucceeded(
                        FrameworkPrompt.AuthenticationResult(crypto, FrameworkPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                    )
                }
            }

            fun fail(code: Int, message: String) {
                val (_, executor, callback) = session!!
                session = null
                // The error reaches the callback with its code and message on the prompt's own
                // executor.
                executor.execute { callback.onAuthenticationError(code, message) }
            }
        }
    }
}
