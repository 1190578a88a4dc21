/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7 keys held in the Android Keystore under a
 * caller-chosen alias. To encrypt, a caller gets a cipher from getEncryptCipher, passes it to
 * encryptResult for Base64 ciphertext, and keeps the output of encodeCryptoIV with it. To decrypt,
 * it decodes that IV with decodeCryptoIV, builds a cipher with getDecryptCipher and calls
 * decryptResult. Results arrive through callbacks, where null stands for any failure.
 */
package app.security.crypto

import android.security.keystore.KeyProperties
import android.util.Base64
import logging.Logger
import android.security.keystore.KeyGenParameterSpec
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

@Suppress("EXPERIMENTAL_API_USAGE")
class KeystoreCipherHelper {
    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    }

    private val keyStore: KeyStore

    init {
        // The Android Keystore must be loaded before it can be queried; it takes no stream or
        // password.
        keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply {
            load(null)
        }
    }

    fun decodeCryptoIV(iv: String?): ByteArray? {
        return Base64.decode(iv, Base64.DEFAULT)
    }

    private fun decryptBytes(bytes: ByteArray?, cipher: Cipher?, callback: ((String?) -> Unit)?) {
        runCatching {
            // A null cipher gives a null result, which reaches the callback through the success
            // path.
            cipher?.doFinal(bytes)?.decodeToString()
        }.onSuccess { result ->
            callback?.invoke(result)
        }.onFailure { t: Throwable ->
            callback?.invoke(null)
            Logger.w(t, "decryptResult failed")
        }
    }

    private fun encryptBytes(bytes: ByteArray?, cipher: Cipher?, callback: ((String?) -> Unit)?) {
        runCatching {
            Base64.encodeToString(cipher?.doFinal(bytes), Base64.DEFAULT)
        }.onSuccess { result ->
            callback?.invoke(result)
        }.onFailure { t: Throwable ->
            callback?.invoke(null)
            Logger.w(t, "encryptResult failed")
        }
    }

    private fun createCipher(): Cipher {
        return Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
        )
    }

    /**
     * The generated key is stored in the keystore under the alias and can be used only after the
     * user has authenticated, as setUserAuthenticationRequired requires.
     */
    private fun createAesKey(keystoreAlias: String): SecretKey {
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).apply {
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                keystoreAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build()
            init(keyGenParameterSpec)
        }.generateKey()
    }

    private fun getOrCreateSecretKey(keystoreAlias: String): SecretKey {
        // A missing alias, or an entry that is not a secret key, leads to a new key being
        // generated under that alias.
        return (keyStore.getEntry(keystoreAlias, null) as? KeyStore.SecretKeyEntry)
            ?.secretKey ?: createAesKey(keystoreAlias)
    }

    fun decryptResult(encrypted: String?, cipher: Cipher?, callback: ((String?) -> Unit)?) {
        runCatching {
            Base64.decode(encrypted?.toByteArray(Charset.defaultCharset()), Base64.DEFAULT)
        }.onSuccess { bytes ->
            decryptBytes(bytes, cipher) {
                callback?.invoke(it)
            }
        }.onFailure { t: Throwable ->
            callback?.invoke(null)
            Logger.w(t, "decryptResult failed")
        }
    }

    /**
     * When no IV is supplied, the cipher picks one at init; without this value stored beside the
     * ciphertext, getDecryptCipher cannot rebuild a matching cipher.
     */
    fun encodeCryptoIV(cipher: Cipher?): String {
        return Base64.encodeToString(cipher?.iv, Base64.DEFAULT).orEmpty()
    }

    fun encryptResult(data: String?, cipher: Cipher?, callback: ((String?) -> Unit)?) {
        runCatching {
            data?.toByteArray(Charset.defaultCharset())
        }.onSuccess { bytes ->
            encryptBytes(bytes, cipher) {
                callback?.invoke(it)
            }
        }.onFailure { t: Throwable ->
            callback?.invoke(null)
            Logger.w(t, "encryptResult failed")
        }
    }

    fun getDecryptCipher(keystoreAlias: String, iv: ByteArray?): Cipher {
        return createCipher().apply {
            // The IV must be the one used at encryption, or the decrypted text will not match the
            // original.
            init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(keystoreAlias), IvParameterSpec(iv))
        }
    }

    fun getEncryptCipher(keystoreAlias: String): Cipher {
        return createCipher().apply {
            init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey(keystoreAlias))
        }
    }

    /**
     * Errors are swallowed; once the entry is gone, the next cipher request for this alias
     * generates a fresh key, so data encrypted earlier can no longer be decrypted.
     */
    fun removeKeystoreEntry(keystoreAlias: String) {
        runCatching {
            if (keyStore.containsAlias(keystoreAlias)) {
                keyStore.deleteEntry(keystoreAlias)
            }
        }
    }
}
