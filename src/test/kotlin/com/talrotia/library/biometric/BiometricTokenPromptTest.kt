package com.talrotia.library.biometric

import android.hardware.biometrics.BiometricPrompt as FrameworkPrompt
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.security.crypto.KeystoreCipherHelper
import com.dorravio.android.talrotia.util.BiometricUserStore
import org.junit.After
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
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import android.hardware.biometrics.BiometricManager as FrameworkBiometricManager
import android.security.keystore.KeyGenParameterSpec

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
        Security.insertProviderAt(FakeAndroidKeyStore, 1)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(FrameworkBiometricManager::class.java)).setCanAuthenticate(true)
        store = BiometricUserStore(activity)
        helper = BiometricAuthHelper(KeystoreCipherHelper(), store)
    }

    @After
    fun tearDown() {
        Security.removeProvider(FakeAndroidKeyStore.name)
        FakeAndroidKeyStore.stored.clear()
    }

    @Test
    fun tokenIsStoredEncryptedAndComesBackOnLogin() {
        val enabled = Listener()
        helper.promptBiometricEncryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, "BIO-TOKEN-1", enabled)
        passPrompt()
        val cipherText = enabled.result!!
        assertNotEquals("BIO-TOKEN-1", cipherText)
        // the store keeps the ciphertext under the upper-cased user name
        assertEquals(cipherText, store.getUserToken("DEMO01"))

        val login = Listener()
        helper.promptBiometricDecryption(activity, ContextCompat.getMainExecutor(activity), "DEMO01", info, login)
        passPrompt()
        assertEquals("BIO-TOKEN-1", login.result)
    }

    @Test
    fun sensorLockoutIsReportedAsLockout() {
        val enabled = Listener()
        helper.promptBiometricEncryption(activity, ContextCompat.getMainExecutor(activity), "demo01", info, "BIO-TOKEN-1", enabled)
        shadowOf(Looper.getMainLooper()).idle()
        SensorPrompt.fail(FrameworkPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(enabled.error.toString(), enabled.error is BiometricAuthenticationException.BiometricLockoutFailed)
        assertEquals(null, store.getUserToken("DEMO01"))
    }

    private fun passPrompt() {
        shadowOf(Looper.getMainLooper()).idle()
        SensorPrompt.succeed()
        shadowOf(Looper.getMainLooper()).idle()
    }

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
            session = Triple(crypto, executor, callback)
        }

        companion object {
            private var session: Triple<FrameworkPrompt.CryptoObject?, Executor, FrameworkPrompt.AuthenticationCallback>? = null

            fun succeed() {
                val (crypto, executor, callback) = session!!
                session = null
                executor.execute {
                    callback.onAuthenticationSucceeded(
                        FrameworkPrompt.AuthenticationResult(crypto, FrameworkPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                    )
                }
            }

            fun fail(code: Int, message: String) {
                val (_, executor, callback) = session!!
                session = null
                executor.execute { callback.onAuthenticationError(code, message) }
            }
        }
    }

    /** In-memory "AndroidKeyStore": AES keys made by KeyGenerator under the spec's alias. */
    object FakeAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "test key store") {
        private fun readResolve(): Any = FakeAndroidKeyStore
        val stored: MutableMap<String, SecretKey> = Collections.synchronizedMap(LinkedHashMap())

        init {
            put("KeyStore.AndroidKeyStore", Spi::class.java.name)
            put("KeyGenerator.AES", Gen::class.java.name)
        }

        class Spi : KeyStoreSpi() {
            // Android's key store hands out its entries without a password.
            override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
                stored[alias]?.let { KeyStore.SecretKeyEntry(it) }
            override fun engineGetKey(alias: String, password: CharArray?): Key? = stored[alias]
            override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String?): Certificate? = null
            override fun engineGetCreationDate(alias: String?): Date = Date()
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
                stored[alias] = key as SecretKey
            }
            override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = Unit
            override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = Unit
            override fun engineDeleteEntry(alias: String) { stored.remove(alias) }
            override fun engineAliases(): Enumeration<String> = Collections.enumeration(stored.keys.toList())
            override fun engineContainsAlias(alias: String): Boolean = stored.containsKey(alias)
            override fun engineSize(): Int = stored.size
            override fun engineIsKeyEntry(alias: String): Boolean = stored.containsKey(alias)
            override fun engineIsCertificateEntry(alias: String?): Boolean = false
            override fun engineGetCertificateAlias(cert: Certificate?): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        }

        class Gen : KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(random: SecureRandom?) = Unit
            override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
                alias = (params as KeyGenParameterSpec).keystoreAlias
            }
            override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
            override fun engineGenerateKey(): SecretKey =
                KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { stored[alias] = it }
        }
    }
}
