/*
 * Encrypts text with DESede in ECB mode without padding, using a key loaded through KeyDecryptor.
 * The result is returned URL-encoded, or null on any failure.
 */
package app.crypto3

import app.crypto2.KeyDecryptor
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import oh.CharsetConstants

object TripleDesEncryptor {

    // Pads with spaces up to a multiple of the 8-byte block size, as NoPadding needs
    private fun padToBlockSize(text: String): String {
        return StringBuffer().apply {
            append(text)
            // The padding is counted in characters, so 13 characters gives a remainder of 5 and 3
            // added spaces, for 16 in total.
            val remainder = text.length % 8
            val paddingSize = if (remainder != 0) {
                8 - remainder
            } else {
                0
            }
            repeat(paddingSize) {
                append(" ")
            }
        }.toString()
    }

    private fun loadKey(): String {
        val key = "5x18AM0sXhY5HRmkC9uJVIETIyF3ENZm65c7wSeBEnQAwC0EQjkwV8y4DoYuS8Ea7pcH7PPM8nWDCw63fPJWyY2Nn7KYIeic4nMBE7vKD89izJqdfIps/yTHwNCeUrQttezw5CGNYNjA5Jx3kqJ4EtV4ijFyOw=="
        return KeyDecryptor.getKey(key)
    }

    private fun encryptDesEde(key: String, text: String): String? {
        // Any exception, such as a bad key length or a byte count that is not a multiple of 8,
        // yields null.
        return runCatching {
            val cipher = Cipher.getInstance("DESede/ECB/NoPadding")
            val keyBytes = key.toByteArray(CharsetConstants.KEY_CHARSET)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "DESede"))
            // When TEXT_CHARSET encodes some characters as several bytes, the byte length can miss
            // a multiple of 8 even after padding, and doFinal then throws.
            val plain = padToBlockSize(text).toByteArray(CharsetConstants.TEXT_CHARSET)
            val encrypted = cipher.doFinal(plain)
            // The cipher bytes are turned into a String with KEY_CHARSET, and that String is
            // URL-encoded as UTF-8 so it can travel in a URL.
            val encryptedString = String(encrypted, CharsetConstants.KEY_CHARSET)
            URLEncoder.encode(encryptedString, "UTF-8")
        }.getOrNull()
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String): String? {
        // The key is decoded again on every call.
        val key = loadKey()
        val encrypted = encryptDesEde(key, plainText)
        return encrypted
    }
}
