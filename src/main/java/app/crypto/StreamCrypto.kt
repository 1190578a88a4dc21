/*
 * Wraps a Tink streaming AEAD whose keyset is kept in shared preferences, encrypted under an
 * Android Keystore master key. Call init once with a context before touching instance. After that,
 * encrypt and decrypt wrap raw streams so written bytes are sealed and read bytes are checked and
 * opened.
 */
package app.crypto

import android.content.Context
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.StreamingAead
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.GeneralSecurityException

class StreamCrypto(context: Context) {
    /**
     * Runs once per object: the manager loads the stored keyset, or generates one from the
     * 4KB-segment template if none is stored.
     */
    private val streamingAead = AndroidKeysetManager.Builder()
        .withSharedPref(context, "streaming_keyset", "streaming_key_preference")
        .withKeyTemplate(KeyTemplates.get("AES128_GCM_HKDF_4KB"))
        .withMasterKeyUri("android-keystore://master_key")
        .build()
        .keysetHandle
        .getPrimitive(RegistryConfiguration.get(), StreamingAead::class.java)

    @Throws(IOException::class, GeneralSecurityException::class)
    fun encrypt(outputStream: OutputStream): OutputStream =
        streamingAead.newEncryptingStream(outputStream, ByteArray(0))

    @Throws(IOException::class, GeneralSecurityException::class)
    fun decrypt(inputStream: InputStream): InputStream =
        streamingAead.newDecryptingStream(inputStream, ByteArray(0))

    companion object {
        lateinit var instance: StreamCrypto

        fun init(context: Context) {
            instance = StreamCrypto(context)
        }
    }
}
